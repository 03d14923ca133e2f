/*
 * Paints the text through a moving linear gradient, giving a sweeping shimmer. onSizeChanged
 * builds the gradient once, when a width first becomes known, and each onDraw shifts it by a tenth
 * of the width and schedules another draw 50 ms later, so the animation keeps running while
 * animating is true.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView{
	private Paint paint;
	private LinearGradient gradient;
	private Matrix matrix;
	private int viewWidth = 0;
	private int translateX = 0;
	private boolean animating = true;
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(viewWidth == 0)
		{
			viewWidth = getMeasuredWidth();
			if(viewWidth > 0)
			{
				paint = getPaint();
				// The gradient spans one view width placed just left of the view, darker in the
				// middle; CLAMP repeats the edge colour beyond it.
				gradient = new LinearGradient(-viewWidth, 0, 0, 0, new int[] {0x33000000, 0x8A000000, 0x33000000 }, new float[] {0,0.5f, 1}, Shader.TileMode.CLAMP);
				paint.setShader(gradient);
				matrix = new Matrix();
			}
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(animating && matrix != null)
		{
			// Steps by width/10 and wraps to -width once past twice the width; e.g. width 300
			// moves 30, 60 … 630, then resets to -300.
			translateX = translateX + viewWidth/10;
			if(translateX > 2*viewWidth)
			{
				translateX = -viewWidth;
			}
			matrix.setTranslate(translateX, 0);
			gradient.setLocalMatrix(matrix);
			postInvalidateDelayed(50);
		}
	}
}
