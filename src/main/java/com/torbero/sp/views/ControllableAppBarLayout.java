/*
 * Adds a single method on top of AppBarLayout.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * An AppBarLayout the screen can expand from code.
 */
public class ControllableAppBarLayout extends AppBarLayout {

	public ControllableAppBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only ever expands, never collapses. With animate false, the bar jumps straight to its full
	 * height.
	 */
	public void expandToolbar(boolean animate) {
		setExpanded(true, animate);
	}
}
