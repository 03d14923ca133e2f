package com.torbero.sp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The tab strip of com.astuetz, plus a colour for the selected tab's text:
 * setSelectTextColor(position) gives that tab the selected colour and the others the text colour.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
	private int tabTextSelectedColor;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabTextSelectedColor(int color) {
		tabTextSelectedColor = color;
	}

	public void setSelectTextColor(int position) {
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(i == position ? tabTextSelectedColor : getTextColor());
			}
		}
	}
}
