/*
 * Publishes a picture post: the user picks images, writes a text and sends everything in one
 * multipart request. Images come from the intent's camera list, from saved state after a restart,
 * or from the album screen. Each source replaces the list through showImages, which also fills the
 * grid. upload reads that list, the text box and the current user to build a signed URL, then
 * posts the files.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.AlbumUploadImage;

import java.io.File;
import java.util.ArrayList;

import unnamed.AlbumUploadAdapter;
import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UploadResponseHandler;
import unnamed.UrlUtils;

/**
 * 发布图片日常: 从相册(frome_add_pic)或相机(tempSelectBitmap)取得图片, 加上文字后上传。
 * activityId 与 title 是网页活动的编号和名字。
 */
public class UploadMaterialPicActivity2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the album screen, checked again in onActivityResult so only its result
	 * replaces the images.
	 */
	private static final int REQUEST_ALBUM = 1;
	/**
	 * Replaced as a whole by showImages, never merged, and saved across restarts; starts empty so
	 * chooseImages has a list to hand over.
	 */
	private ArrayList<AlbumUploadImage> images = new ArrayList<AlbumUploadImage>();
	private AlbumUploadAdapter adapter;
	private EditText contentEdit;
	private String activityId;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_material_pic2);
		Intent intent = getIntent();
		activityId = intent.getStringExtra("activityId");
		if (intent.getStringExtra("title") != null) {
			((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
		}
		contentEdit = (EditText) findViewById(R.id.et_content);
		adapter = new AlbumUploadAdapter(this);
		((GridView) findViewById(R.id.gridView)).setAdapter(adapter);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.iv_add).setOnClickListener(this);
		// A list from saved state wins over the intent's list, so a rotated screen keeps the picks
		// made since the screen opened.
		ArrayList<AlbumUploadImage> taken = (ArrayList<AlbumUploadImage>) intent.getSerializableExtra("tempSelectBitmap");
		if (savedInstanceState != null && savedInstanceState.getSerializable("images") != null) {
			taken = (ArrayList<AlbumUploadImage>) savedInstanceState.getSerializable("images");
		}
		if (taken != null) {
			showImages(taken);
		} else if (savedInstanceState == null && intent.getBooleanExtra("frome_add_pic", false)) {
			chooseImages();
		}
	}

	private void chooseImages() {
		Intent intent = new Intent(this, AlbumChooseImagesActivity.class);
		// The current picks go to the album so they show as already chosen there; its result
		// brings back the full new set.
		intent.putExtra("imgs_choosed", images);
		intent.putExtra("choose_finish_pre", true);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	private void showImages(ArrayList<AlbumUploadImage> list) {
		images = list;
		ArrayList<String> paths = new ArrayList<String>();
		for (AlbumUploadImage image : list) {
			// The grid shows each image from its big path, the same path that upload sends as a
			// file.
			paths.add(image.getUrl_big());
		}
		adapter.setData(paths);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the earlier images as they were.
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
			showImages((ArrayList<AlbumUploadImage>) data.getSerializableExtra("imgs_choosed"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("images", images);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_add:
				chooseImages();
				break;
			case R.id.tv_send:
				upload();
				break;
		}
	}

	private void upload() {
		// Checks run in a fixed order, network first, then login, then images, and each failure
		// shows a toast and stops before any request.
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
			return;
		}
		if (SuperPowerApplication.currentUser == null) {
			ToastUtils.showShortToast(activity, "请重新登录！");
			return;
		}
		if (images == null || images.isEmpty()) {
			ToastUtils.showShortToast(activity, "请选择图片");
			return;
		}
		try {
			StringBuilder url = new StringBuilder(ApiUrls.DAILY_ADD_PIC_URL);
			url.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
			url.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
			// An empty or missing activity id is sent as "0".
			url.append("&activity_id=").append(TextUtils.isEmpty(activityId) ? "0" : UrlUtils.encodeParams(activityId));
			url.append("&type=2");
			url.append("&content=").append(UrlUtils.encodeParams(contentEdit.getText().toString().trim()));
			if (SuperPowerApplication.currentUser.getGroup() != null) {
				url.append("&group=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
			}
			// The sign is computed over the URL built so far, so every parameter must be appended
			// before this line; anything added after it would not be signed.
			url.append("&sign=").append(UrlUtils.processEncodeUrl(url.toString()));
			RequestParams params = new RequestParams();
			for (int i = 0; i < images.size(); i++) {
				// Files go in as pic0, pic1, and so on, in list order; loopj's put throws when a
				// file is missing, which lands in the catch below.
				params.put("pic" + i, new File(images.get(i).getUrl_big()));
			}
			showDialog(activity);
			new AsyncHttpClient().post(url.toString(), params, new UploadResponseHandler(this, 114, "发布失败"));
		} catch (Exception e) {
			// Any exception while building the request, not only a missing file, closes the dialog
			// and shows the same toast.
			dissMissDialog();
			ToastUtils.showShortToast(activity, "图片不存在");
		}
	}
}
