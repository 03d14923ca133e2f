/*
 * Adds a page to a magazine or edits an existing page by sending the user to the right upload
 * screen, then posting that screen's returned page to the server. onCreate reads the magazine and
 * base ids and, when given a page to edit, opens its upload screen straight away. The add-link
 * route first gets a link from SelectMaterialLinkTypeActivity and then opens the link upload
 * screen. Every upload result with code 18 or 22 ends in sendPage, which signs the URL and posts
 * the cropped picture.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.MagazineContent;
import com.torbero.sp.entity.MagazineContentItem;

import java.io.File;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ToastUtils;
import unnamed.UploadResponseHandler;
import unnamed.UrlUtils;

/**
 * 编辑社团志的一页: 添加时(magazine_id, 可带 base_id)选择图文或链接; 修改时(magazine_content)按该页内容
 * 打开对应的上传页并带入原有的标题、文字、图片与链接。添加链接时先选链接类型和地址。上传页经裁剪、预览交回
 * 这一页的全部信息(结果 18 链接 / 22 图文), 由这里连同裁好的图片发给服务器, 成功后社团志重新加载(ViewTag 119)。
 */
public class EditMagazineActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The upload screen result, whether for a content page or a link page.
	 */
	private static final int REQUEST_UPLOAD = 1;
	/**
	 * The link type and address picker result, which leads on to the link upload screen.
	 */
	private static final int REQUEST_LINK = 2;
	/** 发给服务器的字段, 与预览交回的同名 */
	private static final String[] PAGE_FIELDS = {"j_id", "storage_id", "base_id", "sort_type", "current_position",
			"font_style", "link_type", "link_url", "pic_style"};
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
		// The savedInstanceState check stops a recreated activity from opening the edit screen a
		// second time.
		if (page != null && savedInstanceState == null) {
			editPage(page);
		}
	}

	/** 该页有链接就用链接上传页, 否则用图文上传页 */
	private void editPage(MagazineContent page) {
		// The page's own journal id overrides the magazine_id extra.
		magazineId = page.getJournal();
		// Takes the first non-empty text, picture and link across the content items, with the
		// page-level picture winning over item pictures. For example, items [text "a"] and [pic p,
		// url u] give text "a", pic p, and link u with that item's link type.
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
		// A page with any link opens the link upload screen; otherwise the content upload screen
		// opens.
		Intent intent = new Intent(this, link == null ? UploadMagazineContentActivity.class : UploadMagazineLinkActivity.class);
		intent.putExtra("is_from_edit", true);
		intent.putExtra("j_id", magazineId);
		intent.putExtra("storage_id", page.getId());
		intent.putExtra("magazine_pic", pic);
		intent.putExtra("title", page.getTitle());
		intent.putExtra("content", text);
		// Title and text are sent under both the plain and the j_ names, because sendPage falls
		// back from one to the other.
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
		if (view.getId() == R.id.tv_add_link) {
			Intent intent = new Intent(this, SelectMaterialLinkTypeActivity.class);
			intent.putExtra(SelectMaterialLinkTypeActivity.FROM_MAGAZINE_EXTRA, true);
			startActivityForResult(intent, REQUEST_LINK);
			return;
		}
		// The remaining click, add content, opens an empty content upload screen for this
		// magazine.
		Intent intent = new Intent(this, UploadMagazineContentActivity.class);
		intent.putExtra("j_id", magazineId);
		intent.putExtra("base_id", baseId);
		startActivityForResult(intent, REQUEST_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker must return RESULT_OK with data; the picked link's title becomes the page's
		// j_title.
		if (requestCode == REQUEST_LINK && resultCode == RESULT_OK && data != null) {
			MagazineContentItem link = (MagazineContentItem) data.getSerializableExtra("link");
			Intent intent = new Intent(this, UploadMagazineLinkActivity.class);
			intent.putExtra("j_id", magazineId);
			intent.putExtra("base_id", baseId);
			intent.putExtra("j_title", link.getTitle());
			intent.putExtra("link_url", link.getUrl());
			intent.putExtra("link_type", link.getLinkType());
			startActivityForResult(intent, REQUEST_UPLOAD);
		} else if (requestCode == REQUEST_UPLOAD && (resultCode == 18 || resultCode == 22) && data != null) {
			sendPage(data);
		}
	}

	/** 把这一页(裁好的图片、标题、内容及其位置与版式)发给服务器 */
	private void sendPage(Intent data) {
		if (SuperPowerApplication.currentUser == null) {
			ToastUtils.showShortToast(activity, "请重新登录！");
			return;
		}
		// Prefers title over j_title and content over j_content, and falls back to "" so both
		// parameters are always present.
		String title = data.getStringExtra("title") != null ? data.getStringExtra("title") : data.getStringExtra("j_title");
		String content = data.getStringExtra("content") != null ? data.getStringExtra("content") : data.getStringExtra("j_content");
		StringBuilder url = new StringBuilder(ApiUrls.MAGAZINE_ADD_CONTENT);
		url.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		url.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
		url.append("&title=").append(UrlUtils.encodeParams(title == null ? "" : title));
		url.append("&content=").append(UrlUtils.encodeParams(content == null ? "" : content));
		for (String field : PAGE_FIELDS) {
			if (!TextUtils.isEmpty(data.getStringExtra(field))) {
				url.append('&').append(field).append('=').append(UrlUtils.encodeParams(data.getStringExtra(field)));
			}
		}
		// Width and height default to 0 when missing; the height comes from the extra named
		// heigth, which must match the key the upload screen returns.
		url.append("&width=").append(data.getIntExtra("width", 0));
		url.append("&height=").append(data.getIntExtra("heigth", 0));
		try {
			// The sign covers every parameter appended above, so it has to come last.
			url.append("&sign=").append(UrlUtils.processEncodeUrl(url.toString()));
			RequestParams params = new RequestParams();
			// A missing path makes new File throw, and a missing file makes put throw; both end in
			// the catch below with the picture-missing toast.
			params.put("pic", new File(data.getStringExtra("path")));
			showDialog(activity);
			new AsyncHttpClient().post(url.toString(), params, new UploadResponseHandler(this, 119, "上传失败"));
		} catch (Exception e) {
			dissMissDialog();
			ToastUtils.showShortToast(activity, "图片不存在");
		}
	}
}
