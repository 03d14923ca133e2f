package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.MagazineContentItem;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;

public class SelectMaterialLinkTypeActivity extends BaseActivity {
	/**
	 * Intent extra that switches the screen to returning a link item instead of forwarding.
	 */
	public static final String FROM_MAGAZINE_EXTRA = "is_from_magazine";
	/**
	 * Request code for the forward to UploadMaterialLinkActivity2, checked in onActivityResult.
	 */
	public static final int REQUEST_CODE_LINK = 1101;
	private EditText linkContentInput;
	private RadioGroup typeGroup;
	private RadioButton musicButton;
	private RadioButton filmButton;
	private RadioButton linkButton;
	private ImageView backButton;
	private TextView nextButton;
	private Activity activity;
	// 0为未选择，1为影视，2为音乐，3为链接
	private String linkType = "0";
	/**
	 * Reused as the forwarding intent in goToNext.
	 */
	private Intent intent;
	private String activityId;
	private String title;
	private LoadingDialog loadingDialog;
	private boolean fromMagazine;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only activityId and title are saved; fromMagazine is read again from the starting
		// intent.
		outState.putString("activityId", activityId);
		outState.putString("title", title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		setContentView(R.layout.activity_upload_material_link_tyle);
		loadingDialog = new LoadingDialog(activity);
		fromMagazine = getIntent().getBooleanExtra(FROM_MAGAZINE_EXTRA, false);
		activity = this;
		intent = new Intent();
		// On a fresh start the values come from the launching intent, and after recreation from
		// the saved bundle.
		if (savedInstanceState == null) {
			activityId = getIntent().getStringExtra("activityId");
			title = getIntent().getStringExtra("title");
		} else {
			activityId = savedInstanceState.getString("activityId");
			title = savedInstanceState.getString("title");
		}

		initViews();
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		nextButton = (TextView) findViewById(R.id.goto_next);
		// In magazine mode the button returns a result instead of opening another screen, so its
		// label changes.
		if (fromMagazine) {
			nextButton.setText("确定");
		}
		linkContentInput = (EditText) findViewById(R.id.editText_link_content);
		typeGroup = (RadioGroup) findViewById(R.id.rg_group);
		musicButton = (RadioButton) findViewById(R.id.rb_link_music);
		filmButton = (RadioButton) findViewById(R.id.rb_link_film);
		linkButton = (RadioButton) findViewById(R.id.rb_link);
		filmButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					linkType = "1";
				}
			}
		});
		musicButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					linkType = "2";
				}
			}
		});
		linkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					linkType = "3";
				}
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.goto_next:
				goToNext();
				break;
			}
		}
	};

	// 下一步
	private void goToNext() {
		// Each failed check shows a toast and stops, so later checks never run.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
			return;
		}
		if ("0".equals(linkType)) {
			ToastUtils.showShortToast(activity, "请选择链接类型！");
			return;
		}
		String link_content = linkContentInput.getText().toString().trim();
		if (TextUtils.isEmpty(link_content)) {
			ToastUtils.showShortToast(activity, "请输入链接！");
			return;
		} else if (!link_content.startsWith("http://")) {
			ToastUtils.showShortToast(activity, "链接类型输入有误！");
			return;
		}
		// Magazine mode fetches link details and returns them; otherwise the data goes to the next
		// screen and this one waits for its result.
		if (fromMagazine) {
			fetchLinkInfo(link_content);
		} else {
			intent.setClass(activity, UploadMaterialLinkActivity2.class);
			intent.putExtra(UploadMaterialLinkActivity2.EXTRA_LINK_TYPE, linkType);
			intent.putExtra("activityId", activityId);
			intent.putExtra("title", title);
			intent.putExtra(UploadMaterialLinkActivity2.EXTRA_LINK_CONTENT, link_content);
			startActivityForResult(intent, REQUEST_CODE_LINK);
		}
	}

	/**
	 * 获取链接相关信息
	 * 
	 * @param link_content
	 */
	private void fetchLinkInfo(final String link_content) {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
			return;
		}
		final AsyncHttpClient asyncHttp = new AsyncHttpClient();
		String temp_url = ApiUrls.LINK_INFO_URL;
		if (!TextUtils.isEmpty(link_content)) {
			// The link is URL-encoded into a url parameter, and sensor data follows. The signature
			// is computed over the whole query, encoded, and appended. If encoding fails, the
			// request is sent without a sign parameter.
			temp_url += "&url=" + UrlUtils.encodeParams(link_content);
		}
		temp_url += UrlUtils.getSensorData(activity);
		try {
			temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		asyncHttp.get(temp_url, new TextResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.show();
			}

			@Override
			public void onSuccess(String arg0) {
				loadingDialog.dismiss();

				try {
					if (!TextUtils.isEmpty(arg0)) {
						JSONObject json = new JSONObject(arg0);
						// Only a reply with flag 1 produces a result; any other reply just closes
						// the dialog and leaves the screen open.
						if (1 == json.optInt("flag")) {
							returnLinkResult(json, link_content);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loadingDialog.dismiss();
			}
		});
	}

	private void returnLinkResult(JSONObject json, String link_content) {
		// The item takes its title and picture from the reply, its URL from the entered text and
		// its kind from linkType. It is returned under the "link" extra.
		MagazineContentItem item = new MagazineContentItem(2);
		item.setTitle(json.optString("title"));
		item.setUrl(link_content);
		item.setLinkType(linkType);
		item.setPic(json.optString("pic"));
		Intent intent = new Intent();
		intent.putExtra("link", item);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the forwarded upload succeeds, this screen closes too; any other result leaves it
		// open for another try.
		if (requestCode == REQUEST_CODE_LINK && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
}
