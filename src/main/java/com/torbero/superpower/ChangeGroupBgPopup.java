/*
 * A dialog-like activity that offers one action, changing a group's background, and hands the
 * choice back to its caller. With no network it shows a toast and closes without setting a result,
 * so the caller gets the default cancelled result; otherwise it returns RESULT_OK.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseNormalActivity;

import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 更改小组背景的popup
 */
public class ChangeGroupBgPopup extends BaseNormalActivity{
	private LinearLayout contentLayout;
	private TextView changeBgButton;
    public static final int REQUEST_CODE_CHANGE_BG=1818;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, as Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Translucent status bars exist only from KitKat on, so older versions skip the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		setContentView(R.layout.activity_change_group_bg);
		contentLayout=(LinearLayout)findViewById(R.id.ll_content);
		// Tapping the content area closes the popup the same way the back key does.
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		changeBgButton=(TextView) findViewById(R.id.tv_change_bg);
		changeBgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkUtils.dataConnected(ChangeGroupBgPopup.this)){
					ToastUtils.showShortToast(ChangeGroupBgPopup.this,R.string.no_network);
				}else{
					setResult(Activity.RESULT_OK);
				}
				// Finishes in both branches, and the zero transitions make it close without
				// animation.
				finish();
				overridePendingTransition(0,0);
			}
		});
	}
}
