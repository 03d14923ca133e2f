package com.torbero.sp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A round icon (a user's head or a group's logo) with a small superscript badge at its top
 * right corner. Callers load images into getIconView() and getSubscriptView().
 */
public class PublicIconView extends FrameLayout {
	private final CircleImageView iconView;
	private final ImageView subscriptView;

	public PublicIconView(Context context) {
		this(context, null);
	}

	public PublicIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconView = new CircleImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		subscriptView = new ImageView(context);
		subscriptView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int size = (int) (14 * getResources().getDisplayMetrics().density);
		addView(subscriptView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
	}

	public ImageView getIconView() {
		return iconView;
	}

	public ImageView getSubscriptView() {
		return subscriptView;
	}

	/** Sets the icon to size x size px; the badge becomes a third of it. */
	public void setIconSize(int size) {
		LayoutParams params = (LayoutParams) iconView.getLayoutParams();
		params.width = size;
		params.height = size;
		iconView.setLayoutParams(params);
		setSubIconSize(size / 3);
	}

	public void setSubIconSize(int size) {
		LayoutParams params = (LayoutParams) subscriptView.getLayoutParams();
		params.width = size;
		params.height = size;
		subscriptView.setLayoutParams(params);
	}
}
