/*
 * A swipe-to-refresh container that stops intercepting a gesture once the finger moves sideways
 * past the touch slop, so a horizontally scrolling child such as a pager keeps the drag; otherwise
 * SwipeRefreshLayout's own interception decides.
 */
package com.torbero.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 
 * 布局原因优化refresh和viewpager滑动冲突
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout{



	private float downX;
	private int touchSlop;

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Device-scaled distance a finger must move before the gesture counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records where the gesture started so later moves can be measured against it.
				downX = MotionEvent.obtain(ev).getX();
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = ev.getX();
				// Only horizontal distance counts; e.g. with a 16 px slop, a 20 px sideways move
				// returns false.
				if(Math.abs(curX - downX) > touchSlop) {
					// 当手指水平拖动距离大于touchSlop时，认为viewPager在水平滑动
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
