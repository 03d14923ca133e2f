/*
 * Collects a reason for joining a group and sends the application to the server. The group id
 * comes from the "group_id" intent extra, and a TextWatcher shows how many of 100 characters
 * remain. On send, the trimmed reason is returned to the caller as the "apply_reson" result extra
 * and the screen finishes. A signed GET request carrying the current user id, group id, reason and
 * sensor data is then issued. Tapping outside the card or on the cancel icon closes the screen
 * without a result.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class ApplyJoinGroupActivity extends FragmentActivity {
	private ImageView cancelButton, sendButton;

	private TextView countText;

	private EditText reasonEdit;

	private Activity activity;

	private LinearLayout topLayout;
	
	private String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// The translucent status bar is applied only on API 19 and above, where that flag exists.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		Intent intent = getIntent();
		groupId = intent.getStringExtra("group_id");
		activity = this;
		setContentView(R.layout.activity_apply_join_group);
		
		initViews();
		bindListeners();
	}
	
    private void initViews(){
    	cancelButton = (ImageView) findViewById(R.id.img_cancle);
    	sendButton = (ImageView) findViewById(R.id.img_send);
    	reasonEdit = (EditText) findViewById(R.id.apply_reson);
    	countText = (TextView) findViewById(R.id.apply_text_num);
    	topLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
    }
    
    private void bindListeners(){
    	reasonEdit.addTextChangedListener(textWatcher);
    	cancelButton.setOnClickListener(clickListener);
    	topLayout.setOnClickListener(clickListener);
    	sendButton.setOnClickListener(clickListener);
    }
	
    TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Counts from the whole field rather than the callback arguments, so 37 characters
			// shows "63/100". Past 100 the negative value is not shown, and the label keeps its
			// last value.
			int remnant = 100 - reasonEdit.getText().length();
			if (remnant >= 0) {
				countText.setText(remnant + "/100");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	private void submitApply(){
		if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
		String str = reasonEdit.getText().toString().trim();
		// An empty or whitespace-only reason stops here with a toast, and no result is set.
		if (TextUtils.isEmpty(str)) {
			ToastUtils.showShortToast(activity, "请输入申请理由~");
			return;
		}
		Intent localIntent = new Intent();
		localIntent.putExtra("apply_reson", str);
		// The result is set and finish is requested before the request is built, so the caller
		// receives the reason whatever the server responds.
		activity.setResult(Activity.RESULT_OK, localIntent);
		finish();
		
		StringBuilder sb = new StringBuilder();
		String sign = "";
		try {
			sb.append(ApiUrls.applyJoinGroupUrl);
			// Reads the current user's id directly, so a logged-in user is assumed here.
			sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			sb.append("&group=").append(UrlUtils.encodeParams(groupId));
			sb.append("&reason=").append(UrlUtils.encodeParams(localIntent.getStringExtra("apply_reson")));
			sb.append(UrlUtils.getSensorData(activity));
			// The signature is computed over the full URL built so far, including sensor data. It
			// is appended last, so it is not part of what it signs.
			sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=").append(sign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
			
			@Override
			public void onSuccessed(int flag, String msg, JSONObject result) {
				// The toast shows the server's msg field, and a flag of 1 also finishes the
				// screen.
				ToastUtils.showShortToast(activity, result.optString("msg"));
				if (1 == flag) {
					finish();
				}
			}
		});
	}
    
    View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The top layout and the cancel icon fall through to the same close.
			case R.id.ll_top_layout:
			case R.id.img_cancle:
				activity.finish();
				break;
			case R.id.img_send:
				submitApply();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void finish(){
		super.finish();
		// Passing 0 for both animations turns off the exit animation on every finish call.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cancels the requests tagged with this activity when it is destroyed.
		NetworkHelper.cancel(this);
	}
}
