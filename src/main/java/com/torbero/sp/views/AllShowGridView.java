package com.torbero.sp.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid that shows all its items at full height.
 */
public class AllShowGridView extends UnScrollableGridView {

	public AllShowGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
