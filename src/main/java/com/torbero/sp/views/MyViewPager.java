/*
 * Records where each touch goes down and, on the matching up, calls the listener if the finger
 * moved less than the system touch slop on both axes.
 */
package com.torbero.sp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager (the banner) that reports a tap, a touch that goes up near where it went down,
 * to its OnSingleTouchListener.
 */
public class MyViewPager extends ViewPager {
	private final int touchSlop;
	private float downX, downY;
	private OnSingleTouchListener onSingleTouchListener;

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public MyViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		onSingleTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && onSingleTouchListener != null
				&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
			onSingleTouchListener.onSingleTouch();
		}
		// Every event still goes to ViewPager, so paging works whether or not a tap is reported.
		return super.onTouchEvent(ev);
	}
}
