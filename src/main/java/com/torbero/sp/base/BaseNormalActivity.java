package com.torbero.sp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.ActivityStackManager;
import unnamed.LoadingDialog;

/**
 * Base of the plain screens (no action bar): keeps itself in ActivityStackManager
 * while alive and shows the loading dialog around requests.
 */
public class BaseNormalActivity extends FragmentActivity {
	private LoadingDialog loadingDialog;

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

	public void showDialog(Context context) {
		if (loadingDialog == null) {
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
