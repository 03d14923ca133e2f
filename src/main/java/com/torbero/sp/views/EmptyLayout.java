package com.torbero.sp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbero.superpower.R;

/**
 * Stands in for a search list that has nothing to show. setState(0) hides it, 2 shows that
 * nothing was found and 3 (the state it starts in) shows the view set with setCostomView.
 */
public class EmptyLayout extends FrameLayout {
	public static final int STATE_HIDE = 0;
	public static final int STATE_NO_RESULT = 2;
	public static final int STATE_CUSTOM = 3;

	private final TextView noResultView;
	private View customView;
	private int state = STATE_CUSTOM;

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		noResultView = new TextView(context);
		noResultView.setText(R.string.search_no_result);
		addView(noResultView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setState(state);
	}

	public void setCostomView(View view) {
		if (customView != null) {
			removeView(customView);
		}
		customView = view;
		addView(view);
		setState(state);
	}

	public void setState(int state) {
		this.state = state;
		setVisibility(state == STATE_HIDE ? GONE : VISIBLE);
		noResultView.setVisibility(state == STATE_NO_RESULT ? VISIBLE : GONE);
		if (customView != null) {
			customView.setVisibility(state == STATE_CUSTOM ? VISIBLE : GONE);
		}
	}
}
