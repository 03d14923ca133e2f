/*
 * Each addHeart call adds one 24dp heart image at the bottom centre of this frame and animates it
 * upward while fading it to transparent over 1.5 s. The heart view removes itself when its
 * animation ends, so repeated calls only keep the hearts still in flight.
 */
package com.torbero.sp.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbero.superpower.R;

/**
 * Cheering: each addHeart sends a heart up from the bottom centre, fading out as it rises.
 */
public class Heart extends FrameLayout {

	public Heart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeart() {
		final ImageView heart = new ImageView(getContext());
		heart.setImageResource(R.drawable.cheer_heart);
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		addView(heart, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// The rise is the frame height minus one heart, but at least one heart: at density 3 the
		// heart is 72px, so in a 300px frame it rises 228px, and in a 100px frame it rises 72px.
		heart.animate().translationY(-Math.max(getHeight() - size, size)).alpha(0f).setDuration(1500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Removing the finished heart keeps the frame's child count from growing
						// with every cheer.
						removeView(heart);
					}
				});
	}
}
