/*
 * Lets the user report another user by tapping a reason, and the tapped TextView's text becomes
 * the report type. The target id comes from the "uid" extra, or from saved state after recreation,
 * and onSaveInstanceState saves it again. With no uid the screen finishes. submit puts every
 * parameter in the URL query, signs it and posts it; when the reply's flag is "1" the screen
 * closes, and the server's msg is toasted in both cases.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class ReportResonActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private TextView nameView;
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_reason);

		// A fresh launch reads uid from the intent, and a recreated one reads it from the saved
		// bundle.
		if (savedInstanceState == null) {
			uid = getIntent().getStringExtra("uid");
		} else {
			uid = savedInstanceState.getString("uid");
		}
		nameView = (TextView) findViewById(R.id.report_name);
		nameView.setText(getIntent().getStringExtra("username"));
		if (TextUtils.isEmpty(uid))
			finish();

		activity = this;
		nameView = (TextView) findViewById(R.id.report_name);
		nameView.setText(activity.getIntent().getStringExtra("username"));
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores uid again after onCreate, from the same key that onSaveInstanceState writes.
		uid = savedInstanceState.getString("uid");

	}

	/**
	 * Uses the uid field, so it depends on onCreate or onRestoreInstanceState having set it.
	 */
	public void submit(String reason) {
		AsyncHttpClient http_client = new AsyncHttpClient();
		String url = ApiUrls.REPORT_URL;
		url += "&object_id=" + UrlUtils.encodeParams(uid);
		if (SuperPowerApplication.currentUser != null)
			url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
		url += UrlUtils.getSensorData(context);
		// object_type is always "1" for reports sent from this screen.
		url += "&object_type=" + UrlUtils.encodeParams("1");
		url += "&type=" + UrlUtils.encodeParams(reason);
		try {
			// The sign covers the full URL built so far, so any parameter appended after this line
			// would not be signed.
			url += "&sign=" + UrlUtils.processEncodeUrl(url);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		http_client.post(url, new TextResponseHandler() {

			@Override
			public void onSuccess(String result) {
				// An empty reply is ignored, and a failed parse only prints a stack trace.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("flag").equals("1"))
							finish();
						ToastUtils.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}
		});
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_back:
			finish();
			break;
		default:
			// Every id other than bt_back is cast to TextView, so each view routed here must be a
			// TextView whose text is the reason.
			TextView tv = (TextView) v;
			String reason = tv.getText().toString();
			submit(reason);
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("uid", uid);
	}
}
