/*
 * Draws a gauge on a FrameLayout: a colour-swept ring with long ticks spanning 240 degrees, an
 * inner circle, text labels and, while arcVisible is set, a progress arc with a marker bitmap at
 * its tip. onMeasure derives every size from the width alone, and radius serves as both centre
 * coordinate and scale for all drawing. setReferValue starts a background thread that grows
 * currentSweep over about 60 steps, calling postInvalidate and the listener each step so onDraw
 * redraws the arc as it advances.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbero.superpower.R;

public class SkyLadderView extends FrameLayout {

	/**
	 * Half the measured width; the centre is at (radius, radius), so the ring touches the view's
	 * top and sides.
	 */
	private int radius;
	private int viewWidth;
	private int viewHeight;
	private int halfWidth;

	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int sweepColors[] = { 0xFFFF4966, 0xFFFFD200, 0xFF48DC6B,
			0xFF61D2FE, 0xFF61D2FE};
	private Paint hairlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String splitPoints[] = {};
	private Bitmap dotBitmap;
	private int dotWidth;
	private int dotHeight;

	private float displayValue = 0;
	private float valuePerStep = 0;
	/**
	 * Sweep in degrees the animation stops at; currentSweep climbs toward it by sweepStep each
	 * tick.
	 */
	private float targetSweep = 0;
	private float currentSweep = 0;
	private float sweepStep = 0;

	private boolean arcVisible = false;

	public SkyLadderView(Context context) {
		super(context);
		initPaints();
	}

	public SkyLadderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public SkyLadderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public void setSplitPoint(String temp[]){
		splitPoints = temp;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {

		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(pfd);
		// 外弧
		float r = radius - ringPaint.getStrokeWidth() * 0.5f;
		// r is inset by half the 60 px stroke to keep the ring inside the view, e.g. radius 300
		// gives 270; the translate is needed because the SweepGradient is centred at (0,0), and
		// rotating 150 degrees starts its colours at the gauge's lower-left end.
		canvas.save();
		canvas.translate(radius, radius);
		canvas.rotate(150);
		canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
		canvas.restore();

		// 画刻度
		int a = (int) (radius * 2 - ringPaint.getStrokeWidth());
		// Rotations run from +30 to -210 degrees in 4-degree steps, but only every fifth draws,
		// giving 13 ticks 20 degrees apart; each spans x = a to 2*radius, the ring's width, e.g.
		// 540 to 600.
		for (int i = 0; i <= 60; i++) {
			canvas.save();
			canvas.rotate(-(i * 4 - 30), radius, radius);
			if (i % 5 == 0) {// 长刻度线
				canvas.drawLine(a, radius, radius * 2, radius, tickPaint);
			}
			canvas.restore();
		}

		canvas.save();
		canvas.translate(radius, radius);
		canvas.drawCircle(0, 0, radius * 6 / 8, circlePaint);
		canvas.restore();

		// Its sides leave the centre 30 degrees below horizontal because of viewHeight's tan 30°
		// term, so the white fill masks the ring's lower 120 degrees outside the ticks.
		Path path = new Path();
		path.moveTo(radius, radius);
		path.lineTo(0, viewHeight);
		path.lineTo(viewWidth, viewHeight);
		path.lineTo(radius, radius);
		path.close();
		canvas.drawPath(path, pointerPaint);

		// One label per array element, 60 degrees apart starting at -120 degrees, drawn at a fixed
		// point inside the inner area.
		for (int i = 0; i < splitPoints.length; i++) {
			canvas.save();
			canvas.rotate(i * (360 / 6) - 30 - 90, radius,
					radius);
			canvas.drawText(splitPoints[i], radius - 20, radius * 7 / 16, textPaint);
			canvas.restore();
		}
		if (arcVisible) {

			// Same radius as the inner circle, e.g. 225 for radius 300, so the arc traces it.
			float r1 = radius * 6 / 8;
			canvas.save();
			canvas.translate(radius, radius);
			// Start angle -210 equals 150, the first tick; the rotation below turns the negative x
			// axis to that angle plus currentSweep, so the dot, shifted outward and centred
			// vertically, sits at the arc's end.
			canvas.drawArc(new RectF(-r1, -r1, r1, r1), -210, currentSweep,
					false, arcPaint);
			canvas.rotate(-30 + currentSweep);
			Matrix matrix = new Matrix();
			matrix.preTranslate(-r1 - dotWidth * 3 / 8 - 5, -dotHeight / 2);
			canvas.drawBitmap(dotBitmap, matrix, dotPaint);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	/**
	 * 设置参考值，并在后台线程中以动画方式转动弧线
	 *
	 * @param max_value
	 * @param referValue
	 * @param rotateListener
	 */
	public void setReferValue(int max_value, final int referValue,
			final RotateListener rotateListener) {
		// Each call flips visibility, so alternate calls hide the arc.
		arcVisible = !arcVisible;

		// referValue equal to max_value gives 80*650/210 ≈ 247.6 degrees; half of it gives ≈
		// 123.8.
		targetSweep = referValue * 80 * 650 / (max_value * 210.0f);
		valuePerStep = referValue / 60.0f;
		sweepStep = targetSweep / 60.0f;

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean rotating = true;
				while (rotating) {
					try {
						// 1000/60 is 16 ms in integer division, so the animation lasts about one
						// second.
						Thread.sleep(1000 / 60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					currentSweep += sweepStep;
					// Clamping stops the arc overshooting and ends the loop.
					if (currentSweep >= targetSweep) {
						currentSweep = targetSweep;
						rotating = false;
					}
					if (rotateListener != null) {
						displayValue += valuePerStep;
						rotateListener.rotate(currentSweep, displayValue);
					}
					postInvalidate();
				}
				if (rotateListener != null) {
					// Reports referValue exactly, so rounding in the summed steps never shows in
					// the last value.
					rotateListener.rotate(currentSweep, referValue);
				}
			}

		}).start();

	}

	private void initPaints() {

		Shader s = new SweepGradient(0, 0, sweepColors, null);
		ringPaint.setShader(s);
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setStrokeWidth(60f);

		hairlinePaint.setColor(0xFFFFFFFF);
		tickPaint.setColor(0xFFFFFFFF);
		hairlinePaint.setStrokeWidth(2f);
		tickPaint.setStrokeWidth(4f);

		circlePaint.setColor(0xFFEEF5F2);
		dashPaint.setColor(Color.GRAY);
		circlePaint.setStrokeWidth(10f);
		dashPaint.setStrokeWidth(4f);
		circlePaint.setStyle(Style.STROKE);
		dashPaint.setStyle(Style.STROKE);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 },
				1);
		dashPaint.setPathEffect(effects);

		pointerPaint.setColor(Color.WHITE);

		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(20f);

		arcPaint.setColor(0xFF00D4AF);
		arcPaint.setStrokeWidth(10f);
		arcPaint.setStyle(Style.STROKE);

		// Size is cached to offset the dot in onDraw.
		dotBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.credit_icon_order_dot);
		dotWidth = dotBitmap.getWidth();
		dotHeight = dotBitmap.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Only the width spec is read, e.g. width 600 gives height 1.577*300 ≈ 473.
		viewHeight = (int) ((1 + Math.tan(Math.PI / 6)) * viewWidth / 2.0);
		radius = viewWidth / 2;
		halfWidth = radius;

		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * rotate runs on setReferValue's background thread, not the UI thread.
	 */
	public interface RotateListener {
		/**
		 * @param value 当前弧线转过的角度
		 * @param textValue 当前显示的数值
		 */
		public void rotate(float value, float textValue);
	}
}
