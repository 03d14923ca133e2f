/*
 * Shows a dialog-style screen whose title and message come from the launching Intent, and reports
 * OK with the caller's position echoed back.
 */
package com.torbero.sp.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbero.superpower.R;

/**
 * 提示框（title、msg；cancel 为 true 时有取消按钮）。确定返回 RESULT_OK，并带回 position。
 */
public class AlertDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_alert_dialog);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_msg)).setText(getIntent().getStringExtra("msg"));
		View cancel = findViewById(R.id.btn_cancel);
		cancel.setVisibility(getIntent().getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// Only OK returns data; cancel, like the back key, finishes with RESULT_CANCELED and
			// no Intent, so the caller sees null data. A missing position extra comes back as -1.
			setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", -1)));
		}
		finish();
	}
}
