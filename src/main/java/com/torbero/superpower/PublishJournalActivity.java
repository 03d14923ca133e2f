/*
 * Reuses the option screen of CreateJournalOptionsActivity, but each choice opens its publishing
 * page and closes this one. The camera option is the exception: it stays open to receive the photo
 * and forward it to the filter page. The target file path is kept in instance state so the camera
 * result can still be matched after the activity is recreated.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import unnamed.StorageUtils;
import unnamed.ToastUtils;

/**
 * 社团页的发布入口: 与 CreateJournalOptionsActivity 相同的选项, 选中后直接打开对应的发布页;
 * 相机拍好的照片交给滤镜页。
 */
public class PublishJournalActivity extends CreateJournalOptionsActivity {
	private static final int REQUEST_CAMERA = 1;
	private static final String STATE_CAPTURE_FILE = "capture_file";
	private File captureFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Without saving this path, a process that is recreated while the camera is open would
		// lose track of the photo, and the result would be ignored.
		super.onSaveInstanceState(outState);
		if (captureFile != null) {
			outState.putString(STATE_CAPTURE_FILE, captureFile.getPath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString(STATE_CAPTURE_FILE);
		if (path != null) {
			captureFile = new File(path);
		}
	}

	@Override
	protected void onOption(int position) {
		Intent intent = new Intent();
		switch (position) {
			case 0:
				intent.setClass(this, PosterListActivity.class);
				break;
			case 1:
				intent.setClass(this, UploadMaterialTxtActivity2.class);
				break;
			case 2:
				intent.setClass(this, UploadMaterialPicActivity2.class);
				intent.putExtra("frome_add_pic", true);
				break;
			case 3:
				if (!StorageUtils.hasSDCard()) {
					ToastUtils.showShortToast(this, "未检测到SD卡！");
					return;
				}
				// Using the current time in the name gives each capture its own file in the
				// mycapture folder.
				captureFile = new File(StorageUtils.getDefaultLocalDir("/superpower/mycapture/") + System.currentTimeMillis() + ".jpg");
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
				startActivityForResult(intent, REQUEST_CAMERA);
				// The method returns without finishing, so this activity is still there to receive
				// the camera result.
				return;
			default:
				intent.setClass(this, SelectMaterialLinkTypeActivity.class);
				break;
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success is judged by the file rather than the result code: the photo is forwarded only
		// when the expected file exists and has content. For example, a cancelled capture leaves
		// no file, so length() is 0 and this screen stays open.
		if (requestCode == REQUEST_CAMERA && captureFile != null && captureFile.length() > 0) {
			ArrayList<String> images = new ArrayList<String>();
			images.add(captureFile.getPath());
			Intent intent = new Intent(this, AlbumDetailFilterActivity.class);
			intent.putExtra("position", 0);
			intent.putExtra("is_from_camera", true);
			// The single captured path is passed as a list, and position 0 selects it.
			intent.putExtra("image_ids", images);
			startActivity(intent);
			finish();
		}
	}
}
