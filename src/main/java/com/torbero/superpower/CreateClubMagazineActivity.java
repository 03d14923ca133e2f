/*
 * Lets the user create a club magazine or change an existing one's cover, title and intro.
 * onCreate picks the mode: magazineId stays null for creation, and in edit mode loadMagazine fills
 * the fields and cover from the detail request. A tap on the cover opens the picker popup, whose
 * photo button starts the album; onActivityResult passes the album pick to the crop screen and
 * keeps the returned file in coverPath. save builds one query URL for both modes, then sends a
 * plain GET when there is no new cover and a signed multipart POST with the picture when there is
 * one; both routes report through one shared callback.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.AlbumUploadImage;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageLoader;
import unnamed.JsonApiCallback;
import unnamed.JsonResponseHandler;
import unnamed.NetworkHelper;
import unnamed.PhotoPickerPopup;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

/**
 * 新建社团志(magazine_create, 可带活动 activityId/title)或修改已有社团志的封面信息(id, edit_or_cleate_title)。
 * 封面图从相册选一张, 经裁剪(from_club_magazine)和预览交回, 保存时随标题、简介一起上传。
 * 新建成功后打开新社团志去添加内容; 修改成功后把封面、标题、简介和封面颜色作为结果交回。
 */
public class CreateClubMagazineActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes let onActivityResult tell the album result from the crop result.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CROP = 2;
	private EditText titleEdit;
	private EditText introEdit;
	/**
	 * Null means create mode; otherwise this is the id of the magazine being edited. It is set
	 * once in onCreate and read by save, its callback and the crop intent.
	 */
	private String magazineId;
	private String activityId;
	/**
	 * Server cover URL filled by loadMagazine. In edit mode it is returned as the result cover
	 * when no new cover was picked, and onFinished treats null as a failed load.
	 */
	private String cover;
	/**
	 * Only loadMagazine sets this, so in create mode it stays null.
	 */
	private String color;
	private ImageView coverView;
	private PhotoPickerPopup pickerPopup;
	/** 裁好的封面图, 没有选新封面时为 null */
	private String coverPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_club_magazine);
		Intent intent = getIntent();
		// When magazine_create is true, any id extra is ignored and the screen creates instead of
		// editing.
		magazineId = intent.getBooleanExtra("magazine_create", false) ? null : intent.getStringExtra("id");
		activityId = intent.getStringExtra("activityId");
		titleEdit = (EditText) findViewById(R.id.et_title);
		introEdit = (EditText) findViewById(R.id.et_intro);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		// The header text is replaced only when the extra is present; otherwise the layout's own
		// text stays.
		if (intent.getStringExtra("edit_or_cleate_title") != null) {
			titleView.setText(intent.getStringExtra("edit_or_cleate_title"));
		}
		if (intent.getStringExtra("title") != null) {
			titleEdit.setText(intent.getStringExtra("title"));
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		coverView = (ImageView) findViewById(R.id.iv_cover);
		coverView.setOnClickListener(this);
		// Existing data is fetched only in edit mode; create mode starts with empty fields apart
		// from an optional title extra.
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
					ImageLoader.showWithNoPlaceHolder(activity, cover, coverView);
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				ToastUtils.showShortToast(activity, TextUtils.isEmpty(errorMsg) ? "加载失败" : errorMsg);
				finish();
			}

			@Override
			public void onFinished() {
				// Runs after both success and failure. If success left cover null, the screen
				// still closes; the isFinishing check keeps this from toasting and finishing a
				// second time after onFailed has already done so.
				if (cover == null && !isFinishing()) {
					ToastUtils.showShortToast(activity, "加载失败");
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_back) {
			finish();
		} else if (view.getId() == R.id.tv_save) {
			save();
		} else if (view.getId() == R.id.iv_cover) {
			// A new popup is built on every tap. The btn_pick_photo branch below dismisses through
			// this field, so it depends on this popup having been shown first.
			pickerPopup = new PhotoPickerPopup(this, this, false, true);
			pickerPopup.showAtLocation(coverView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (view.getId() == R.id.btn_pick_photo) {
			pickerPopup.dismiss();
			Intent intent = new Intent(this, AlbumChooseImagesActivity.class);
			// The album is limited to one image, so the result code below reads only the first
			// entry.
			intent.putExtra("max_size", 1);
			startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	/** 相册选好的一张按封面的 2:3 裁剪并预览; 裁剪交回(结果 20)的图片作为新封面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM && data != null) {
			ArrayList<AlbumUploadImage> images = (ArrayList<AlbumUploadImage>) data.getSerializableExtra("imgs_choosed");
			Intent intent = new Intent(this, ImageCropActivity.class);
			intent.putExtra("path", images.get(0).getUrl_big());
			intent.putExtra("flag", false);
			intent.putExtra("from_club_magazine", true);
			// The crop screen is told whether this is an edit, along with the current title and
			// intro text.
			intent.putExtra("is_from_edit", magazineId != null);
			intent.putExtra("magazine_title_str", titleEdit.getText().toString().trim());
			intent.putExtra("magazine_content_str", introEdit.getText().toString().trim());
			startActivityForResult(intent, REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP && resultCode == 20 && data != null) {
			coverPath = data.getStringExtra("path");
			ImageLoader.showWithNoPlaceHolder(activity, coverPath, coverView);
		}
	}

	private void save() {
		// Without a logged-in user nothing is sent.
		if (SuperPowerApplication.currentUser == null) {
			ToastUtils.showShortToast(activity, "请重新登录！");
			return;
		}
		final String title = titleEdit.getText().toString().trim();
		final String intro = introEdit.getText().toString().trim();
		// The title is required, but the intro may be empty and is then sent as an empty
		// parameter.
		if (TextUtils.isEmpty(title)) {
			ToastUtils.showShortToast(activity, "请填写标题");
			return;
		}
		// Edit mode sends the magazine id. Create mode sends the optional activity id and, if the
		// user has a club, its id.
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
		// The dialog is closed in onFinished, or in the catch branch when the upload cannot start.
		showDialog(activity);
		final JsonApiCallback callback = new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				Intent intent = new Intent();
				// After a create, the new magazine opens for adding content, with id "" if the
				// response has no info object. After an edit, the new values are returned as the
				// result.
				if (magazineId == null) {
					JSONObject info = json.optJSONObject("info");
					intent.setClass(activity, MagazineBrowseActivity.class);
					intent.putExtra("id", info == null ? "" : info.optString("id"));
					intent.putExtra("title", title);
					startActivity(intent);
				} else {
					// A newly cropped file path takes priority over the loaded server cover.
					intent.putExtra("magazine_cover", coverPath == null ? cover : coverPath);
					intent.putExtra("title", title);
					intent.putExtra("content", intro);
					intent.putExtra("color", color);
					setResult(RESULT_OK, intent);
				}
				// The screen closes only on success; on failure it stays open with the user's
				// input so they can retry.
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
		};
		// Without a new cover the request is a GET with no picture.
		if (coverPath == null) {
			NetworkHelper.get(this, url, callback);
			return;
		}
		// 有新封面时像社团志的一页那样连同图片(pic)上传
		url.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		try {
			// The sign is computed over the finished URL, including Luid, so any parameter
			// appended after this line would not be covered by it.
			url.append("&sign=").append(UrlUtils.processEncodeUrl(url.toString()));
			RequestParams params = new RequestParams();
			// RequestParams.put throws FileNotFoundException for a missing file; the catch below
			// turns this into the picture-missing toast.
			params.put("pic", new File(coverPath));
			new AsyncHttpClient().post(url.toString(), params, new JsonResponseHandler() {
				@Override
				public void onSuccess(JSONObject json) {
					// Flag 1 counts as success. The upload response is mapped onto the shared
					// callback so both routes finish the same way.
					if (json.optInt("flag") == 1) {
						callback.onSuccessed(json, json.optString("msg"));
					} else {
						callback.onFailed(json.optString("msg"));
					}
				}

				@Override
				public void onFinish() {
					// Forwards to the shared onFinished so the dialog is closed after the upload
					// too.
					callback.onFinished();
				}
			});
		} catch (Exception e) {
			// The dialog was shown before the try, so it has to be closed here when signing or the
			// file fails.
			dissMissDialog();
			ToastUtils.showShortToast(activity, "图片不存在");
		}
	}
}
