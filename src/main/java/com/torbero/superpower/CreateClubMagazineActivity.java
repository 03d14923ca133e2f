package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

/**
 * 新建社团志(magazine_create, 可带活动 activityId/title)或修改已有社团志的封面信息(id, edit_or_cleate_title)。
 * 新建成功后打开新社团志去添加内容; 修改成功后把封面、标题、简介和封面颜色作为结果交回。
 */
public class CreateClubMagazineActivity extends BaseActivity implements View.OnClickListener {
	private EditText titleEdit;
	private EditText introEdit;
	private String magazineId;
	private String activityId;
	private String cover;
	private String color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_club_magazine);
		Intent intent = getIntent();
		magazineId = intent.getBooleanExtra("magazine_create", false) ? null : intent.getStringExtra("id");
		activityId = intent.getStringExtra("activityId");
		titleEdit = (EditText) findViewById(R.id.et_title);
		introEdit = (EditText) findViewById(R.id.et_intro);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		if (intent.getStringExtra("edit_or_cleate_title") != null) {
			titleView.setText(intent.getStringExtra("edit_or_cleate_title"));
		}
		if (intent.getStringExtra("title") != null) {
			titleEdit.setText(intent.getStringExtra("title"));
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		if (magazineId != null) {
			loadMagazine();
		}
	}

	private void loadMagazine() {
		StringBuilder url = new StringBuilder(ApiUrls.MAGAZINE_DETAIL);
		url.append("&id=").append(UrlUtils.encodeParams(magazineId));
		NetworkHelper.get(this, url, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				JSONObject obj = json.optJSONObject("cover");
				if (obj != null) {
					titleEdit.setText(obj.optString("title"));
					introEdit.setText(obj.optString("intro"));
					cover = obj.optString("cover");
					color = obj.optString("color");
				}
			}

			@Override
			public void onFailed(String errorMsg) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_back) {
			finish();
		} else if (view.getId() == R.id.tv_save) {
			save();
		}
	}

	private void save() {
		if (SuperPowerApplication.currentUser == null) {
			ToastUtils.showShortToast(activity, "请重新登录！");
			return;
		}
		final String title = titleEdit.getText().toString().trim();
		final String intro = introEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.showShortToast(activity, "请填写标题");
			return;
		}
		StringBuilder url = new StringBuilder(magazineId == null ? ApiUrls.MAGAZINE_CREATE_URL : ApiUrls.MAGAZINE_EDIT_URL);
		url.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
		if (magazineId != null) {
			url.append("&id=").append(UrlUtils.encodeParams(magazineId));
		} else {
			if (!TextUtils.isEmpty(activityId)) url.append("&activity_id=").append(UrlUtils.encodeParams(activityId));
			if (SuperPowerApplication.currentUser.getGroup() != null) {
				url.append("&group=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
			}
		}
		url.append("&title=").append(UrlUtils.encodeParams(title));
		url.append("&intro=").append(UrlUtils.encodeParams(intro));
		showDialog(activity);
		NetworkHelper.get(this, url, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				Intent intent = new Intent();
				if (magazineId == null) {
					JSONObject info = json.optJSONObject("info");
					intent.setClass(activity, MagazineBrowseActivity.class);
					intent.putExtra("id", info == null ? "" : info.optString("id"));
					intent.putExtra("title", title);
					startActivity(intent);
				} else {
					intent.putExtra("magazine_cover", cover);
					intent.putExtra("title", title);
					intent.putExtra("content", intro);
					intent.putExtra("color", color);
					setResult(RESULT_OK, intent);
				}
				finish();
			}

			@Override
			public void onFailed(String errorMsg) {
				ToastUtils.showShortToast(activity, TextUtils.isEmpty(errorMsg) ? "保存失败" : errorMsg);
			}

			@Override
			public void onFinished() {
				dissMissDialog();
			}
		});
	}
}
