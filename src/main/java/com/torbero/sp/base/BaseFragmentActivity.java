package com.torbero.sp.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.ActivityStackManager;

/**
 * Base of the screens that host fragments: keeps itself in ActivityStackManager while alive.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
