package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.MagazineContent;
import com.torbero.sp.entity.MagazineContentItem;

/**
 * 编辑社团志的一页: 添加时(magazine_id, 可带 base_id)选择图文或链接; 修改时(magazine_content)按该页内容
 * 打开对应的上传页并带入原有的标题、文字、图片与链接。上传页完成后一起关闭。
 */
public class EditMagazineActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_UPLOAD = 1;
	private String magazineId;
	private String baseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_magazine);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_add_content).setOnClickListener(this);
		findViewById(R.id.tv_add_link).setOnClickListener(this);
		Intent intent = getIntent();
		magazineId = intent.getStringExtra("magazine_id");
		baseId = intent.getStringExtra("base_id");
		MagazineContent page = (MagazineContent) intent.getSerializableExtra("magazine_content");
		if (page != null && savedInstanceState == null) {
			editPage(page);
		}
	}

	/** 该页有链接就用链接上传页, 否则用图文上传页 */
	private void editPage(MagazineContent page) {
		magazineId = page.getJournal();
		String text = null, pic = page.getPic(), link = null, linkType = null;
		if (page.getContent() != null) {
			for (MagazineContentItem item : page.getContent()) {
				if (text == null && !TextUtils.isEmpty(item.getText())) text = item.getText();
				if (TextUtils.isEmpty(pic) && !TextUtils.isEmpty(item.getPic())) pic = item.getPic();
				if (link == null && !TextUtils.isEmpty(item.getUrl())) {
					link = item.getUrl();
					linkType = item.getLinkType();
				}
			}
		}
		Intent intent = new Intent(this, link == null ? UploadMagazineContentActivity.class : UploadMagazineLinkActivity.class);
		intent.putExtra("is_from_edit", true);
		intent.putExtra("j_id", magazineId);
		intent.putExtra("storage_id", page.getId());
		intent.putExtra("magazine_pic", pic);
		intent.putExtra("title", page.getTitle());
		intent.putExtra("content", text);
		intent.putExtra("j_title", page.getTitle());
		intent.putExtra("j_content", text);
		intent.putExtra("link_url", link);
		intent.putExtra("link_type", linkType);
		startActivityForResult(intent, REQUEST_UPLOAD);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_back) {
			finish();
			return;
		}
		Intent intent = new Intent(this, view.getId() == R.id.tv_add_link ? UploadMagazineLinkActivity.class
				: UploadMagazineContentActivity.class);
		intent.putExtra("isAdd", true);
		intent.putExtra("j_id", magazineId);
		intent.putExtra("base_id", baseId);
		startActivityForResult(intent, REQUEST_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_UPLOAD && data != null) {
			setResult(resultCode, data);
			finish();
		}
	}
}
