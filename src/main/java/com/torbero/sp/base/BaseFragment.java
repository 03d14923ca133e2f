package com.torbero.sp.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import unnamed.LoadingDialog;

/**
 * Base of the app's fragments: keeps the host activity and shows the loading dialog around
 * requests.
 */
public class BaseFragment extends Fragment {
	protected Activity activity;
	private LoadingDialog loadingDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	/** Called when the page is shown; pages that load on show override it. */
	public void initPreData() {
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
