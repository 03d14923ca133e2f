/*
 * Registers every screen built on it with ActivityStackManager from onCreate until onDestroy. It
 * also offers one lazily built LoadingDialog to show and hide around work.
 */
package com.torbero.sp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.ActivityStackManager;
import unnamed.LoadingDialog;

/**
 * Base of the app's screens: keeps itself in ActivityStackManager while alive and shows the
 * loading dialog around requests.
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * context, activity and mContext all point at this same activity once onCreate has run; before
	 * that they are null.
	 */
	protected Context context;
	protected Activity activity;
	protected Context mContext;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		mContext = this;
		ActivityStackManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void showDialog(Context context) {
		if (loadingDialog == null) {
			// The dialog is built on the first call only; later calls reuse it and ignore the
			// context passed.
			loadingDialog = new LoadingDialog(context);
		}
		loadingDialog.show();
	}

	public void dissMissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
