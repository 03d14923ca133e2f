package com.torbero.sp.transition;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import unnamed.ActivityLauncher;

/**
 * Hooks around the shared-element enter of a launched screen: onBeforeViewShows(contentView)
 * once its views are set up, where the screen names its shared view; then onAfterEnter(), where
 * it fills its data. onAfterEnter runs right away (the transition animates on its own) unless the
 * launcher said that no shared element was passed (ActivityLauncher.NO_TRANSITION_EXTRA true);
 * such a screen shows its data in onCreate.
 */
public class TransitionHelper {

	public interface Hooks {
		void onBeforeViewShows(View contentView);

		void onAfterEnter();
	}

	static void enter(Activity activity, Hooks hooks) {
		hooks.onBeforeViewShows(activity.findViewById(android.R.id.content));
		if (!activity.getIntent().getBooleanExtra(ActivityLauncher.NO_TRANSITION_EXTRA, false)) {
			hooks.onAfterEnter();
		}
	}

	public static class SimpleTransitonActivity extends AppCompatActivity implements Hooks {
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			enter(this, this);
		}

		@Override
		public void onBeforeViewShows(View contentView) {
		}

		@Override
		public void onAfterEnter() {
		}
	}
}
