/*
 * Draws a radar-style skill chart: a filled disc and two wide rings as background, a thin outer
 * ring, then for each skill a labelled vertex marker, a spoke and a point whose distance from the
 * centre grows with the skill's value. onDraw recomputes all geometry from dp values on every
 * pass, then calls the helpers in a fixed order: vertices, get_dots, spokes, polygon, dots.
 * get_dots must run before paint_line and paint_dot because both read the dots array it fills.
 * Skills are placed every 45 degrees clockwise from the top, so one full turn holds eight.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.torbero.sp.entity.Skill;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

public class MyInterestView2 extends View {
	private Paint paint;
	private android.content.Context context;
	private int centerX;
	private int centerY;
	private int circleRadius;
	private int strokeWidth;
	private int secondRadius;
	private int thirdRadius;
	private int outerRadius;
	/**
	 * One [x, y] row per skill position, rebuilt by get_dots on every draw.
	 */
	float[][] dots = new float[0][];
	private List<Skill> skills;

	public MyInterestView2(android.content.Context context) {
		super(context);
		initPaint(context);
	};

	public MyInterestView2(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void initPaint(android.content.Context context) {
		setWillNotDraw(false);
		paint = new Paint(); // 初始化Paint
		this.context = context;
		paint.setAntiAlias(true);
	}

	public MyInterestView2(android.content.Context context, List<Skill> skills) {
		super(context);
		initPaint(context);
		this.skills = skills;
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public int dip2px(Context context, float dpValue) {
		float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue, context.getResources().getDisplayMetrics());
		return (int) (scale + 0.5);
	}

	/**
	 * Copies the given list so later changes to the caller's list don't change what is drawn, then
	 * requests a redraw.
	 */
	public void setSkills(List<Skill> skills) {
		this.skills = new ArrayList<Skill>();
		this.skills.addAll(skills);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		centerX = getWidth() / 2;
		circleRadius = dip2px(context, 26);
		secondRadius = circleRadius * 2;
		thirdRadius = circleRadius * 3;
		outerRadius = circleRadius * 4;
		strokeWidth = dip2px(context, 26);
		// The outer ring has radius four base radii, so putting the centre five radii down leaves
		// one base radius between the chart's top and the view's top.
		centerY = circleRadius * 5;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResouceColor(R.color.interest_first));
		canvas.drawCircle(centerX, centerY, circleRadius, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResouceColor(R.color.interest_second));
		paint.setStrokeWidth(strokeWidth);
		// The stroke is one base radius wide and centred on the circle, so this ring fills the
		// band from 1 to 2 radii, touching the disc; the next one fills 2 to 3 radii.
		canvas.drawCircle(centerX, centerY, circleRadius * 3 / 2, paint);
		paint.setColor(getResouceColor(R.color.interest_third));
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(centerX, centerY, circleRadius * 5 / 2, paint);
		paint.setColor(getResouceColor(R.color.interest_ring));
		paint.setStrokeWidth(4);
		canvas.drawCircle(centerX, centerY, outerRadius, paint);
		paint_vertex(canvas);
		get_dots();
		paint_each_line(canvas);
		paint_line(canvas);
		paint_dot(canvas);
		super.onDraw(canvas);

	}

	public void paint_vertex(Canvas canvas) {
		for (int i = 0; i < skills.size(); i++) {
			// vertext
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResouceColor(R.color.interest_ring));
			// Angle 45*i degrees runs clockwise from straight up: sin gives the x offset and cos
			// the y offset, which is subtracted because screen y grows downward; e.g. i=2 puts the
			// vertex at (centerX + outerRadius, centerY).
			float temp_x=outerRadius * (float)( Math.sin(45 * i  * Math.PI / 180));
			float temp_y=outerRadius * (float)( Math.cos(45 * i * Math.PI / 180));
			float vercircle_x=centerX+temp_x;
			float vercircle_y=centerY-temp_y;
			canvas.drawCircle(vercircle_x, vercircle_y, 40, paint);
			/**
			 * vertext
			 */
			paint.setColor(getResouceColor(R.color.white));
			paint.setTextSize(24);
			// Shifts the label 22 px left and 10 px down from the vertex so the text sits over the
			// 40 px marker.
			float vertext_x=centerX
					+ outerRadius
					* (float) (Math.sin(45 * i  * Math.PI / 180)) - 22;
			float vertext_y=centerY
					- outerRadius
					* (float) (Math.cos(45 * i  * Math.PI / 180)) + 10;
			canvas.drawText(skills.get(i).getName(),
					vertext_x,vertext_y, paint);

		}
	}

	public void get_dots() {
		/**
		 * 求8个点
		 */

		int temp_radius;
		// Always 8 rows. Rows with no skill stay at (0,0), and paint_line reads only the set ones. A
		// ninth skill throws ArrayIndexOutOfBoundsException.
		dots = new float[8][2];
		for (int i = 0; i < skills.size(); i++) {
			// Multiplying before dividing keeps integer precision, and a value of 3 lands on
			// thirdRadius; e.g. thirdRadius 156 and value 2 give 312 / 3 = 104.
			temp_radius = thirdRadius * skills.get(i).getValue() / 3;
			float temp_x = temp_radius * (float) (Math.sin(45 * i  * Math.PI / 180));
			float temp_y = temp_radius * (float) (Math.cos(45 * i  * Math.PI / 180));
			dots[i][0] = centerX + temp_x;
			dots[i][1] = centerY - temp_y;

		}
	}

	public void paint_dot(Canvas canvas) {
		/**
		 * 绘制8个点
		 */
		paint.setColor(getResouceColor(R.color.white));
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < skills.size(); i++) {
			canvas.drawCircle(dots[i][0], dots[i][1], 5, paint);
		}
	}

	public void paint_each_line(Canvas canvas) {
		for (int i = 0; i < skills.size(); i++) {
			// Spokes stop 20 px short of the outer ring.
			float temp_x = (outerRadius - 20)
					* (float) (Math.sin(45 * i  * Math.PI / 180));
			float temp_y = (outerRadius - 20)
					* (float) (Math.cos(45 * i  * Math.PI / 180));
			paint.setStyle(Paint.Style.STROKE);
			
			paint.setStrokeWidth(1);
			paint.setColor(getResouceColor(R.color.interest_ring));
			canvas.drawLine(centerX, centerY, centerX + temp_x, centerY - temp_y, paint);
		}
	}

	public void paint_line(Canvas canvas) {
		/**
		 * 画连线
		 */
		Path path = new Path();
		// Clamped to at least 1 so the path start and the closing line index row 0 even with an
		// empty list; then the closing line has zero length.
		int n = Math.max(skills.size(), 1);
		paint.setColor(getResouceColor(R.color.interest_cover));
		
		path.moveTo(dots[0][0], dots[0][1]);
		for (int i = 1; i < n; i++) {
			paint.setStrokeWidth(1);
			path.lineTo(dots[i][0], dots[i][1]);
		}
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
		// The polygon is drawn first as a full-opacity outline, then again filled at alpha 153 of
		// the interest_cover colour.
		paint.setAlpha(153);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		// setColor also replaces the alpha, so the white edges are opaque again rather than at
		// 153.
		paint.setColor(getResouceColor(R.color.white));
		for (int i = 0; i < n - 1; i++) {
			canvas.drawLine(dots[i][0], dots[i][1], dots[i + 1][0],dots[i + 1][1], paint);
		}

		// Closes the outline from the last point back to the first.
		canvas.drawLine(dots[n - 1][0], dots[n - 1][1],dots[0][0], dots[0][1], paint);
	}

	public int getResouceColor(int color) {
		return getResources().getColor(color);
	}

}
