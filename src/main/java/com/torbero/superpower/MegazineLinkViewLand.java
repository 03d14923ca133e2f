/*
 * Shows a cropped picture loaded from the "path" file extra, with a title and content, and hands
 * every incoming extra back unchanged as the result once the user confirms. The Vertical subclass
 * reuses this screen as is.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;

import com.bumptech.glide.Glide;

/**
 * 社团志链接页的预览(横图): 显示裁好的图片(path)和标题、内容。确定后把收到的全部信息原样作为结果
 * (18)交回裁剪页, 由它转给上传页。
 */
public class MegazineLinkViewLand extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_megazine_link_view);
		Intent intent = getIntent();
		// "j_title" and "j_content" take priority, and the plain "title" and "content" extras are
		// used only when those are absent.
		String title = intent.getStringExtra("j_title");
		String content = intent.getStringExtra("j_content");
		((TextView) findViewById(R.id.tv_title)).setText(title != null ? title : intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_content)).setText(content != null ? content : intent.getStringExtra("content"));
		Glide.with(this).load("file://" + intent.getStringExtra("path")).dontAnimate()
				.into((ImageView) findViewById(R.id.iv_pic));
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
	}

	/** 交回裁剪页的结果码 */
	protected int resultCode() {
		return 18;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_sure) {
			// Only the confirm button sets a result. Back finishes without one, so the caller gets
			// RESULT_CANCELED instead of code 18.
			setResult(resultCode(), new Intent().putExtras(getIntent()));
		}
		finish();
	}
}
