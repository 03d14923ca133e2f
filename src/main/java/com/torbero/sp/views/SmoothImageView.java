/*
 * An animation moves progress between 0 (the thumbnail's place) and 1 (the whole view) over 300
 * ms, and each draw works out a frame rectangle and an image scale from progress. The thumbnail's
 * screen position is turned into this view's coordinates on each draw, so setOriginalInfo must be
 * called before transforming. When the animation ends, the listener gets the mode that ran.
 */
package com.torbero.sp.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image that grows from its thumbnail's place on screen to fill the view (transformIn,
 * mode 1) and shrinks back there (transformOut, mode 2). setOriginalInfo gives the thumbnail's
 * size and its position on screen.
 */
public class SmoothImageView extends ImageView {
	public static final int STATE_TRANSFORM_IN = 1;
	public static final int STATE_TRANSFORM_OUT = 2;

	private int originalWidth, originalHeight, originalX, originalY;
	/**
	 * Starts at 1, so before any transform the image is drawn fitted to the whole view.
	 */
	private float progress = 1;
	private OnTransformListener onTransformListener;
	private final Matrix drawMatrix = new Matrix();

	public interface OnTransformListener {
		void onTransformComplete(int mode);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOriginalInfo(int width, int height, int x, int y) {
		originalWidth = width;
		originalHeight = height;
		originalX = x;
		originalY = y;
	}

	public void setOnTransformListener(OnTransformListener listener) {
		onTransformListener = listener;
	}

	public void transformIn() {
		transform(0, 1, STATE_TRANSFORM_IN);
	}

	public void transformOut() {
		transform(1, 0, STATE_TRANSFORM_OUT);
	}

	private void transform(float from, float to, final int mode) {
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each animated value is stored and redrawn; onDraw reads nothing else from the
				// animator.
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (onTransformListener != null) {
					onTransformListener.onTransformComplete(mode);
				}
			}
		});
		// Set before start, so a draw that comes before the first update already uses the starting
		// place.
		progress = from;
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int[] location = new int[2];
		// The original position is in screen coordinates; subtracting this view's own screen
		// position gives the thumbnail's place inside the view.
		getLocationOnScreen(location);
		// the thumbnail's place, in this view's coordinates, and the whole view
		RectF start = new RectF(originalX - location[0], originalY - location[1],
				originalX - location[0] + originalWidth, originalY - location[1] + originalHeight);
		RectF end = new RectF(0, 0, getWidth(), getHeight());
		// Each edge moves linearly: a start left of 100 and an end left of 0 give 75 at progress
		// 0.25.
		RectF frame = new RectF(start.left + (end.left - start.left) * progress, start.top + (end.top - start.top) * progress,
				start.right + (end.right - start.right) * progress, start.bottom + (end.bottom - start.bottom) * progress);
		float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
		// the thumbnail is centre-cropped, the full view fits the whole image
		float cropScale = Math.max(start.width() / dw, start.height() / dh);
		float fitScale = Math.min(end.width() / dw, end.height() / dh);
		// With a 400x200 image, a 100x100 thumbnail gives crop scale max(0.25, 0.5) = 0.5, and a
		// 1080x1920 view gives fit scale min(2.7, 9.6) = 2.7; at progress 0.5 the scale is 1.6.
		float scale = cropScale + (fitScale - cropScale) * progress;
		drawMatrix.setScale(scale, scale);
		// Centres the scaled image on the frame, and the clip below cuts off whatever overflows
		// it.
		drawMatrix.postTranslate(frame.centerX() - dw * scale / 2, frame.centerY() - dh * scale / 2);
		canvas.save();
		canvas.clipRect(frame);
		canvas.concat(drawMatrix);
		// The bounds are the intrinsic size, because the matrix does all the scaling and placing.
		drawable.setBounds(0, 0, (int) dw, (int) dh);
		drawable.draw(canvas);
		canvas.restore();
	}
}
