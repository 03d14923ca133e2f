package com.torbero.sp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view of the welcome pages, which the screen scrolls itself.
 */
public class CustomHorzationScrollView extends HorizontalScrollView {

	public CustomHorzationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
