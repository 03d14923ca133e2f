package com.torbero.sp.views.fancyview;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover flow: a Gallery whose items, the further they are from its centre (up to the action
 * distance), are drawn smaller (down to the unselected scale, shrinking towards the scale-down
 * gravity: 0 top, 1 bottom), less saturated (down to the unselected saturation) and turned
 * (up to the max rotation, in degrees). The unselected alpha is the Gallery's own.
 */
public class FancyCoverFlow extends Gallery {
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private float scaleDownGravity = 0.5f;
	private int maxRotation;
	private int actionDistance = Integer.MAX_VALUE;
	private final Camera camera = new Camera();
	private final Paint saturationPaint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/** -1 (a full action distance left of the centre) to 1 (right of it); 0 at the centre. */
	private float effect(View child) {
		int distance = Math.min(actionDistance, getWidth() / 2);
		if (distance <= 0) {
			return 0;
		}
		float offset = (child.getLeft() + child.getWidth() / 2f - getWidth() / 2f) / distance;
		return Math.max(-1f, Math.min(1f, offset));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		super.getChildStaticTransformation(child, t);
		float effect = effect(child);
		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			camera.save();
			camera.rotateY(-effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
			matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		}
		float scale = 1 - Math.abs(effect) * (1 - unselectedScale);
		matrix.postScale(scale, scale, child.getWidth() / 2f, child.getHeight() * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(1 - Math.abs(effect(child)) * (1 - unselectedSaturation));
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int count = canvas.saveLayer(null, saturationPaint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
