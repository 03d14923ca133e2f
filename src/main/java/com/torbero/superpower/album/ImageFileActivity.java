/*
 * Folder-selection screen opened by AlbumActivity for a result. It shows a grid filled by
 * FileGridAdapter and has a cancel button that closes the screen.
 */
package com.torbero.superpower.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.superpower.R;

import unnamed.FileGridAdapter;

/**
 * @ClassName: ImageFileActivity
 * @Description: 文件夹选择界面
 */
public class ImageFileActivity extends BaseActivity {
	private Activity activity;

	private GridView fileGridView;
	private FileGridAdapter fileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_image_file);
		bindViews();
	}

	private void bindViews() {
		// Cancel finishes without calling setResult, so the caller receives a non-OK result code
		// and keeps its current grid.
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fileGridView = (GridView) findViewById(R.id.fileGridView);
		// The adapter receives only the activity. What the grid shows, and any reply to
		// AlbumActivity, come from the adapter itself.
		fileAdapter = new FileGridAdapter(activity);
		fileGridView.setAdapter(fileAdapter);
	}
}
