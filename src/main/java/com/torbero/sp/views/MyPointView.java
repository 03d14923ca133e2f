/*
 * Draws a five-axis pentagon chart: white spokes, an outer pentagon joining the spoke ends, a
 * translucent inner polygon whose corners sit along each spoke at a fraction given by each point's
 * value, an icon near each vertex and the first point's score in the centre. onDraw sets the
 * centre and radius, then calls paint_each_line first because it fills outerPoints and
 * innerPoints, which the outer and inner line helpers read. Entries 0 to 4 map to axes every 72
 * degrees clockwise from the top, so a non-null list needs at least five entries.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.torbero.sp.entity.MyPoint;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

public class MyPointView extends View {
	private Paint paint;
	private android.content.Context context;
	private int centerX;
	private int centerY;
	private int radius;
	float[][] outerPoints = new float[0][];
	float[][] innerPoints = new float[0][];
	/**
	 * Decoded once per view in axis order, so icon i is drawn at axis i; getContext works here
	 * because field initialisers run after the View constructor has stored the context.
	 */
	private Bitmap[] icons = new Bitmap[] {
			BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.credit_icon_beckons),
			BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.credit_icon_diplomacy),
			BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.credit_icon_report),
			BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.credit_icon_output),
			BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.credit_icon_defense) };
	private List<MyPoint> points;

	public MyPointView(android.content.Context context) {
		super(context);
		initPaint(context);
	};

	public MyPointView(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void initPaint(android.content.Context context) {
		setWillNotDraw(false);
		paint = new Paint(); // 初始化Paint
		this.context = context;
		paint.setAntiAlias(true);
	}

	public MyPointView(android.content.Context context, List<MyPoint> myPoint) {
		super(context);
		initPaint(context);
		this.points = myPoint;
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public int dip2px(Context context, float dpValue) {
		float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, context.getResources().getDisplayMetrics());
		return (int) (scale + 0.5);
	}

	public void setMyPoint(List<MyPoint> myPoint) {
		this.points = new ArrayList<MyPoint>();
		this.points.addAll(myPoint);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		centerX = getWidth() / 2;
		radius = dip2px(context, 110);
		// The top vertex lands 100 px below the view top, which is exactly the upward shift of the
		// axis-0 icon, so that icon starts at the view's top edge.
		centerY = radius + 100;
		paint_each_line(canvas);
		paint_outer_line(canvas);
		paint_inner_line(canvas);

		paint_vertex_image(canvas);
		paint_center_point(canvas); 

	}

	public void paint_each_line(Canvas canvas) {
		// Recreated on every draw; when points is null the inner rows stay at (0,0).
		outerPoints = new float[5][2];
		innerPoints = new float[5][2];
		for (int i = 0; i < 5; i++) {
			float temp_x = radius * (float) (Math.sin(72 * i * Math.PI / 180));
			float temp_y = radius * (float) (Math.cos(72 * i * Math.PI / 180));

			paint.setStyle(Paint.Style.STROKE);

			paint.setStrokeWidth(1);
			paint.setColor(getResouceColor(R.color.white));
			canvas.drawLine(centerX, centerY, centerX + temp_x, centerY
					- temp_y, paint);

			outerPoints[i][0] = centerX + temp_x;
			outerPoints[i][1] = centerY - temp_y;
			if (points != null) {
				// The point value scales the spoke vector, so 1 lands on the outer vertex and 0.5
				// halfway; e.g. radius 220 and 0.5 on axis 0 give (centerX, centerY - 110).
				innerPoints[i][0] = centerX + points.get(i).getPoint() * temp_x;
				innerPoints[i][1] = centerY - points.get(i).getPoint() * temp_y;
			}
		}
	}
	public void paint_vertex_text(Canvas canvas)
	{
		for (int i = 0; i < 5; i++) {
			paint.setColor(getResouceColor(R.color.white));
			paint.setTextSize(36);
			float vertext_x = centerX + radius * (float) (Math.sin(72 * i * Math.PI / 180));
			float vertext_y = centerY - radius * (float) (Math.cos(72 * i * Math.PI / 180));
			// Per-axis offsets keep each label outside the pentagon; axis 4 lies on the left, so
			// its label moves 60 px further left.
			if(i==0){
				vertext_x-=24;
				vertext_y-=12;
			}else if(i==1){
				vertext_x+=12;
			}
			else if(i==2){
				vertext_x-=24;
				vertext_y+=24;
			}else if(i==3){
				vertext_x-=24;
				vertext_y+=24;
			}
			else if(i==4){
				vertext_x-=(12+6*8);
				vertext_y+=12;
			}
			canvas.drawText(points.get(i).getName(), vertext_x, vertext_y, paint);
		}
	};
	public void paint_center_point(Canvas canvas){
		if (points != null) {
			Paint scorePaint;
			scorePaint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			scorePaint.setColor(getResouceColor(R.color.white));
			scorePaint.setTextSize(72);
			scorePaint.setTypeface(Typeface.DEFAULT_BOLD);
			scorePaint.setTextAlign(Paint.Align.CENTER);
			Rect bounds = new Rect();
			// Measures the score so it can be centred vertically; bounds.top is negative above the
			// baseline, so height is the full glyph height, and a 50 px tall score gets its
			// baseline at centerY + 25 while Align.CENTER handles x.
			scorePaint.getTextBounds(points.get(0).getScore(), // 指定了计算文字时的字符串
					0, // 指定了文字起始位置
					points.get(0).getScore().length(), // 指定了文字结束位置
					bounds);
			int height = bounds.bottom - bounds.top;
			Log.i("TAG", "bounds: left = " + bounds.left + ", right = "
					+ bounds.right + ", top = " + bounds.top + ", bottom = "
					+ bounds.bottom);
			canvas.drawText(points.get(0).getScore(), centerX, centerY+height/2, scorePaint);
		}
	}
	public void paint_vertex_image(Canvas canvas) {
		for (int i = 0; i < 5; i++) {
			float vertext_x = centerX + radius * (float) (Math.sin(72 * i * Math.PI / 180));
			float vertext_y = centerY - radius * (float) (Math.cos(72 * i * Math.PI / 180));
			// drawBitmap places the bitmap by its top-left corner, so these offsets push each icon
			// away from its vertex and outside the pentagon.
			if(i==0){
				vertext_x-=24;
				vertext_y-=100;
			}else if(i==1){
				vertext_x+=12;
				vertext_y-=30;
			}
			else if(i==2){
				vertext_x-=24;
				vertext_y+=24;
			}else if(i==3){
				vertext_x-=24;
				vertext_y+=24;
			}
			else if(i==4){
				vertext_x-=(12+6*8);
				vertext_y-=30;
			}
			canvas.drawBitmap(icons[i], vertext_x, vertext_y, paint);
		}
	}

	public void paint_outer_line(Canvas canvas) {
		/**
		 * 画连线
		 */

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(getResouceColor(R.color.white));
		for (int i = 0; i < outerPoints.length - 1; i++) {
			canvas.drawLine(outerPoints[i][0], outerPoints[i][1],
					outerPoints[i + 1][0], outerPoints[i + 1][1], paint);
		}

		// Closes the outer pentagon from the last vertex back to the first.
		canvas.drawLine(outerPoints[outerPoints.length - 1][0],
				outerPoints[outerPoints.length - 1][1], outerPoints[0][0],
				outerPoints[0][1], paint);
	}

	public void paint_inner_line(Canvas canvas) {
		/**
		 * 画连线
		 */
		Path path = new Path();
		paint.setColor(getResouceColor(R.color.white));

		path.moveTo(innerPoints[0][0], innerPoints[0][1]);
		for (int i = 1; i < innerPoints.length; i++) {
			paint.setStrokeWidth(1);
			path.lineTo(innerPoints[i][0], innerPoints[i][1]);
		}
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
		// Outline first, then the same path filled in white at alpha 153, then opaque white edges
		// once setColor resets the alpha.
		paint.setAlpha(153);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(getResouceColor(R.color.white));

		for (int i = 0; i < innerPoints.length - 1; i++) {
			canvas.drawLine(innerPoints[i][0], innerPoints[i][1],
					innerPoints[i + 1][0], innerPoints[i + 1][1], paint);
		}

		canvas.drawLine(innerPoints[innerPoints.length - 1][0],
				innerPoints[innerPoints.length - 1][1], innerPoints[0][0],
				innerPoints[0][1], paint);
	}

	public int getResouceColor(int color) {
		return getResources().getColor(color);
	}

}
