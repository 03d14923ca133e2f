/*
 * Both extras are drawn after the parent's round image, so they sit on top of it. Each setter
 * calls invalidate, so a change appears at the next draw.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * A round image (de.hdodenhof's CircleImageView) that can also show a small icon at its top
 * right (setIcon) and a coloured tail dot at its bottom right (showTail).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
	private final Paint tailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean tailShown;
	private Bitmap icon;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
		invalidate();
	}

	public void showTail(boolean show) {
		tailShown = show;
		invalidate();
	}

	public void showTail(boolean show, int color) {
		// The colour is stored even when show is false, so it is used by the next showTail(true).
		tailPaint.setColor(color);
		showTail(show);
	}

	public void showRedTail() {
		showTail(true, Color.RED);
	}

	public void showLightRedTail() {
		showTail(true, 0xFFFF8A80);
	}

	public void showWhiteTail() {
		showTail(true, Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (tailShown) {
			// The dot's centre is at 85% of the width and height, with radius w/10. On a 100px
			// view that is centre (85,85) and radius 10.
			canvas.drawCircle(w * 0.85f, h * 0.85f, w / 10f, tailPaint);
		}
		if (icon != null) {
			// The icon is scaled into the top-right third. On a 90x90 view that is the box from
			// (60,0) to (90,30).
			canvas.drawBitmap(icon, null, new Rect(w * 2 / 3, 0, w, h / 3), null);
		}
	}
}
