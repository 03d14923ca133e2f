package com.torbero.sp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stands in for a list that has nothing to show. setState(0) hides it, 1 shows a loading
 * spinner and 2 shows the empty view set with setCostomView.
 */
public class EmptyLayout extends FrameLayout {
	public static final int STATE_HIDE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_EMPTY = 2;

	private final ProgressBar loadingView;
	private View emptyView;
	private int state;

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingView = new ProgressBar(context);
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		setState(STATE_HIDE);
	}

	public void setCostomView(View view) {
		if (emptyView != null) {
			removeView(emptyView);
		}
		emptyView = view;
		addView(view);
		setState(state);
	}

	public void setState(int state) {
		this.state = state;
		setVisibility(state == STATE_HIDE ? GONE : VISIBLE);
		loadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		if (emptyView != null) {
			emptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
		}
	}
}
