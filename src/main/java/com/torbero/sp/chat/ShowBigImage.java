/*
 * Shows one image full screen and closes when the image is tapped.
 */
package com.torbero.sp.chat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torbero.superpower.R;

import unnamed.ImageLoader2;

/**
 * 查看大图：本地图片（uri），或服务器上的图片（remotepath）。点击关闭。
 */
public class ShowBigImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		Uri uri = getIntent().getParcelableExtra("uri");
		// getParcelableExtra gives null when no uri is passed, so a local uri wins and remotepath
		// is loaded only without one.
		if (uri != null) {
			image.setImageURI(uri);
		} else {
			ImageLoader2.show(this, getIntent().getStringExtra("remotepath"), image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
