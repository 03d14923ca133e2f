/*
 * onCreate sets context to the activity itself. The transition hooks run from onPostCreate, after
 * a subclass's onCreate has built its views. Both default hooks do nothing.
 */
package com.torbero.sp.transition;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Base of the screens entered by a shared-element transition that tint the status bar (see
 * TransitionHelper for the hooks).
 */
public class BaseTransActivity extends AppCompatActivity implements TransitionHelper.Hooks {
	protected Context context;
	/**
	 * Neither tint manager is created here, so both stay null until a subclass assigns them.
	 */
	protected SystemBarTintManager tintManager;
	protected SystemBarTintManager tintHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after onCreate and onStart, so views set up in a subclass's onCreate
		// already exist when onBeforeViewShows looks for them.
		TransitionHelper.enter(this, this);
	}

	protected void setTranslucentStatus(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void onBeforeViewShows(View contentView) {
	}

	@Override
	public void onAfterEnter() {
	}
}
