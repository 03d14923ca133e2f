/*
 * Lets the user pick a picture and enter a title and content for a magazine link item, then sends
 * them to ImageCropActivity and passes that screen's result back to its own caller. onCreate reads
 * page and author values from the launching intent or from saved state, then binds views and
 * listeners, and loads any picture passed in as magazine_pic. One shared click listener handles
 * the commit button, the two clear buttons, the add-picture area and the picker popup's two source
 * buttons. Picked images return through onActivityResult, which loads them into the preview and
 * sets hasImage. refreshCommitState runs after each change to colour the commit button and show or
 * hide the clear buttons, while the commit click repeats the checks and stops at the first one
 * that fails.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.MegazineDetail;
import com.torbero.sp.entity.PicInfo;

import java.io.File;
import java.util.ArrayList;

import unnamed.BitmapTarget;
import unnamed.BitmapUtils;
import com.bumptech.glide.Glide;
import unnamed.PhotoPickerPopup;
import unnamed.StorageUtils;
import unnamed.ToastUtils;

/**
 * Holds the form state in fields shared by the click listener, the Glide callbacks and
 * onActivityResult, all of which run on the main thread.
 */
public class UploadMagazineLinkActivity extends BaseNormalActivity {

	private RelativeLayout addPicLayout;
	private ImageView uploadImageView;
	private ImageView clearTitleButton;
	private ImageView clearContentButton;
	private ImageView linkVideoIcon;
	private ImageView linkOtherIcon;
	private ImageView linkMusicIcon;
	private TextView loadMonthView;
	private TextView loadDateView;
	private TextView itemTitleView;

	private EditText linkTitleEdit;
	private EditText linkContentEdit;

	private TextView commitButton;
	/**
	 * Created anew on each tap of the add-picture area; the two source buttons can only be tapped
	 * inside it, so dismiss() in those cases always has a popup to close.
	 */
	private PhotoPickerPopup addPicPopup;
	// 存放选择的图片的list
	public ArrayList<AlbumUploadImage> chosenAlbumImages;
	// 存放素材选择的图片的list
	public ArrayList<PicInfo> chosenPicInfos;

	private Activity activity;
	private Intent intent;
	private MegazineDetail megaInfo;

	/**
	 * The picked image: the album path sets it from the returned list, the picture-stuff path
	 * builds one with only url_big set, and the non-edit commit branch reads url_big as the crop
	 * path.
	 */
	AlbumUploadImage chooseImage;
	// 相册选择图片（单选）的requestCode
	private int albumRequestCode = 1001;
	// 图片素材选择图片（单选）的requestCode
	private int picStuffRequestCode = 1002;

	/**
	 * Set to true only by a successful Glide load, and never set back to false; it gates both the
	 * commit click and the red button colour.
	 */
	private boolean hasImage = false;
	/**
	 * Set to true in bindViews whatever the link type is, so in the code shown this check never
	 * blocks a commit.
	 */
	private boolean hasLinkType = false;
	private boolean isFromEdit = false;

	private boolean isEditHorMagazine = false;

	/**
	 * Overwritten in onCreate by readIntentExtras or readSavedState, which yield null when the key
	 * is absent; null falls through to the "other" icon in bindViews.
	 */
	private String linkType = "-1";

	private String month;
	private String day;
	private String magazinePic;
	private String jTitle;
	private String jContent;
	private String storageId;
	private String jId;
	private String baseId;
	private String sortType;
	private String currentPosition;
	private String supercript;
	private String userId;
	private String jUsername;
	private String jHeadPic;
	private String editUid;
	private String editUsername;
	private String linkUrl;
	private int fontStyle;

	/**
	 * Set only when the magazine_pic load fails; in edit mode with no image it decides whether the
	 * commit toast says loading failed or is still in progress.
	 */
	private boolean imageLoadFailed = false;

	private ImageView placeholderImage;

	/**
	 * Request 17 marks the crop launch; only the result codes 18 and 22 are passed on to this
	 * activity's caller.
	 */
	private int cropRequestCode = 17;
	private int cropResultCodeA = 18;
	private int cropResultCodeB = 22;

	/**
	 * 检查 添加链接按钮是否可用
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 改变提交按钮背景
			refreshCommitState();
		}
	};
	/**
	 * 点击事件监听
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh intent for each click; it shadows the field intent, which still holds the
			// launching intent.
			Intent intent = new Intent();
			switch (v.getId()) {

				case R.id.magazine_commit:// 设置提交按钮
					// The checks run in this order: image, SD card, link type, title, content.
					// With no image in edit mode, the toast says whether the existing picture
					// failed to load or is still loading.
					if (!hasImage) {
						if (isFromEdit) {
							if (imageLoadFailed) {
								ToastUtils.makeText(UploadMagazineLinkActivity.this, "图片加载失败,无法执行此操作！", 1).show();
							} else {
								ToastUtils.makeText(UploadMagazineLinkActivity.this, "图片正在加载,请稍等！", 1).show();
							}
						} else {
							ToastUtils.makeText(UploadMagazineLinkActivity.this, "请选择图片", 1).show();
						}
						return;
					}

					// 检查是否有SD卡
					if (!StorageUtils.hasSDCard()) {
						ToastUtils.makeText(activity, "未检测到SD卡，无法执行此操作！", Toast.LENGTH_SHORT).show();
						return;
					}

					if (!hasLinkType) {
						ToastUtils.makeText(UploadMagazineLinkActivity.this, "请选择链接类型", 1).show();
						return;
					}

					// Compared with "" without trimming, so a title of only spaces passes here,
					// although the edit branch below sends it trimmed.
					if (linkTitleEdit.getText().toString().equals("")) {
						ToastUtils.makeText(UploadMagazineLinkActivity.this, "请填写标题", 1).show();
						return;
					}

					if (linkContentEdit.getText().toString().equals("")) {
						ToastUtils.makeText(UploadMagazineLinkActivity.this, "请填写内容", 1).show();
						return;
					}

					// These extras are sent in both branches; the branch below then adds the
					// picture path and the texts under different key names.
					intent.putExtra("flag", true);
					intent.putExtra("storage_id", storageId);
					intent.putExtra("j_id", jId);
					intent.putExtra("month", month);
					intent.putExtra("day", day);
					intent.putExtra("base_id", baseId);
					intent.putExtra("sort_type", sortType);
					intent.putExtra("current_position", currentPosition);
					intent.putExtra("supercript", supercript);
					intent.putExtra("user_id", userId);
					intent.putExtra("link_type", linkType);
					intent.putExtra("link_url", linkUrl);
					intent.putExtra("mega_info", megaInfo);

					// Edit mode has no chooseImage to read from, so it saves the preview bitmap to
					// a file and sends that file's path; a null path means saving failed and
					// nothing is launched.
					if (isFromEdit) {
						intent.putExtra("add_image_content", true);
						intent.putExtra("is_from_local", true);
						// The bitmap comes from uploadImageView, which every successful load
						// draws into, and the result is saved to a file for the crop screen.
						Bitmap bmp = BitmapUtils.getBitmapFromImageView(uploadImageView);
						String image_path = BitmapUtils.saveEntirBitmap(bmp);
						if (image_path == null) {
							ToastUtils.makeText(activity, "未检测到SD卡,无法执行此操作！", Toast.LENGTH_LONG).show();
							return;
						}
						intent.putExtra("path", image_path);
						intent.putExtra("is_from_local", true);
						intent.putExtra("title", linkTitleEdit.getText().toString().trim());
						intent.putExtra("content", linkContentEdit.getText().toString());
						intent.putExtra("username", jUsername);
						intent.putExtra("head_pic", jHeadPic);
						intent.putExtra("is_edit_hor_magazine", isEditHorMagazine);
						// Sent as a string, e.g. fontStyle 3 becomes "3".
						intent.putExtra("font_style", fontStyle + "");
						intent.putExtra("is_from_edit", isFromEdit);
						intent.putExtra("edit_uid", editUid);
						intent.putExtra("edit_username", editUsername);
						intent.setClass(UploadMagazineLinkActivity.this, ImageCropActivity.class);
					} else {

						// In new mode the path is url_big: the album file path, or the image_url
						// returned by the picture-stuff screen.
						intent.putExtra("path", chooseImage.getUrl_big());
						intent.putExtra("add_link_content", true);
						intent.putExtra("j_title", linkTitleEdit.getText().toString());
						intent.putExtra("j_content", linkContentEdit.getText().toString());
						intent.putExtra("j_username", jUsername);
						intent.putExtra("j_head_pic", jHeadPic);
						intent.setClass(UploadMagazineLinkActivity.this, ImageCropActivity.class);
					}

					// Blocks a second launch from repeated taps until onResume sets the flag back,
					// which happens when the crop screen returns.
					if (canStartActivity) {
						canStartActivity = false;
						// 多次点击只跳转一次
						startActivityForResult(intent, cropRequestCode);
					}
					break;

				case R.id.iv_title_clear:
					linkTitleEdit.setText("");
					// setText already fires the text watcher; this call refreshes again directly.
					refreshCommitState();
					break;

				case R.id.iv_content_clear:
					linkContentEdit.setText("");
					refreshCommitState();
					break;

				case R.id.layout_add_pic: // 设置添加图片按钮
					// Anchored to the bottom centre of the bt_it_main view.
					addPicPopup = new PhotoPickerPopup(activity, clickListener, true, true);
					addPicPopup.showAtLocation((View) activity.findViewById(R.id.bt_it_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break;

				case R.id.btn_take_photo:// 素材选择图片
					addPicPopup.dismiss();
					intent.setClass(activity, PicStuffActivity.class);
					// Single choice with a returned result; the previous choice is passed back in
					// under imgs_choosed.
					intent.putExtra(PicStuffActivity.chooseSingleKey, true);
					intent.putExtra(PicStuffActivity.chooseReturnKey, true);
					intent.putExtra("imgs_choosed", chosenPicInfos);
					startActivityForResult(intent, picStuffRequestCode);
					break;
				case R.id.btn_pick_photo:// 相册选择图片
					addPicPopup.dismiss();

					// 判断是否有sdcard
					if (StorageUtils.hasSDCard()) {
						intent.setClass(UploadMagazineLinkActivity.this, AlbumChooseImagesActivity.class);
						intent.putExtra("max_size", 1);
						intent.putExtra("imgs_choosed", chosenAlbumImages);
						startActivityForResult(intent, albumRequestCode);
					} else {
						ToastUtils.makeText(activity, "未检测到SD卡！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;

			}
		}
	};
	/**
	 * Starts true so the first commit can launch the crop screen.
	 */
	private boolean canStartActivity = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The fullscreen flag is set before setContentView so the layout is sized for the whole
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_upload_magazine_link);

		activity = this;
		intent = activity.getIntent();

		// This view is never added to the layout. It only serves as the target of the
		// picture-stuff load.
		placeholderImage = new ImageView(activity);

		// A null bundle means a first start, so values come from the intent; otherwise they come
		// from the keys written by onSaveInstanceState under the same names.
		if (savedInstanceState == null) {
			readIntentExtras();
		} else {
			// 获取保存的状态
			readSavedState(savedInstanceState);
		}
		// bindViews needs the fields read above, and bindListeners needs the views bound here.
		bindViews();
		bindListeners();
	}

	/**
	 * Read intent extras
	 */
	private void readIntentExtras() {
		// Absent string extras become null; font_style defaults to 0 and the flags to false.
		isFromEdit = intent.getBooleanExtra("is_from_edit", false);
		linkType = intent.getStringExtra("link_type");
		month = intent.getStringExtra("month");
		day = intent.getStringExtra("day");
		magazinePic = intent.getStringExtra("magazine_pic");
		jTitle = intent.getStringExtra("j_title");
		jContent = intent.getStringExtra("j_content");
		storageId = intent.getStringExtra("storage_id");
		jId = intent.getStringExtra("j_id");
		baseId = intent.getStringExtra("base_id");
		sortType = intent.getStringExtra("sort_type");
		currentPosition = intent.getStringExtra("current_position");
		supercript = intent.getStringExtra("supercript");
		userId = intent.getStringExtra("user_id");
		jUsername = intent.getStringExtra("j_username");
		jHeadPic = intent.getStringExtra("j_head_pic");
		fontStyle = intent.getIntExtra("font_style", 0);
		isEditHorMagazine = intent.getBooleanExtra("is_edit_hor_magazine", false);
		editUid = intent.getStringExtra("edit_uid");
		editUsername = intent.getStringExtra("edit_username");
		linkUrl = intent.getStringExtra("link_url");
		megaInfo = (MegazineDetail) intent.getSerializableExtra("mega_info");
	}

	/**
	 * 从状态恢复
	 * @param savedInstanceState
	 */
	private void readSavedState(Bundle savedInstanceState) {
		// Reads back exactly the keys onSaveInstanceState writes. hasImage, chooseImage, the
		// chosen lists and imageLoadFailed are not among them, so after recreation the picture
		// comes back only through magazine_pic.
		isFromEdit = savedInstanceState.getBoolean("is_from_edit", false);
		linkType = savedInstanceState.getString("link_type");
		month = savedInstanceState.getString("month");
		day = savedInstanceState.getString("day");
		magazinePic = savedInstanceState.getString("magazine_pic");
		jTitle = savedInstanceState.getString("j_title");
		jContent = savedInstanceState.getString("j_content");
		storageId = savedInstanceState.getString("storage_id");
		jId = savedInstanceState.getString("j_id");
		baseId = savedInstanceState.getString("base_id");
		sortType = savedInstanceState.getString("sort_type");
		currentPosition = savedInstanceState.getString("current_position");
		supercript = savedInstanceState.getString("supercript");
		userId = savedInstanceState.getString("user_id");
		jUsername = savedInstanceState.getString("j_username");
		jHeadPic = savedInstanceState.getString("j_head_pic");
		fontStyle = savedInstanceState.getInt("font_style", 0);
		isEditHorMagazine = savedInstanceState.getBoolean("is_edit_hor_magazine", false);
		editUid = savedInstanceState.getString("edit_uid");
		editUsername = savedInstanceState.getString("edit_username");
		linkUrl = savedInstanceState.getString("link_url");
		megaInfo = (MegazineDetail) savedInstanceState.getSerializable("mega_info");
	}

	/**
     * Bind views in layout
     */
	private void bindViews() {
		clearTitleButton = (ImageView) findViewById(R.id.iv_title_clear);
		clearContentButton = (ImageView) findViewById(R.id.iv_content_clear);
		itemTitleView = (TextView) findViewById(R.id.item_title);
		loadMonthView = (TextView) findViewById(R.id.load_month);
		loadDateView = (TextView) findViewById(R.id.load_date);

		// 内容
		linkTitleEdit = (EditText) findViewById(R.id.link_title);
		// The text is set before the watcher is attached, so the refresh at the end of
		// bindListeners is what reflects it.
		linkTitleEdit.setText(jTitle);
		linkContentEdit = (EditText) findViewById(R.id.link_content);
		linkContentEdit.setText(jContent);
		commitButton = (TextView) findViewById(R.id.magazine_commit);

		// Start empty and are replaced by the lists the pickers return, which are passed back to
		// them on the next pick.
		chosenAlbumImages = new ArrayList<>();
		chosenPicInfos = new ArrayList<>();
		uploadImageView = (ImageView) findViewById(R.id.upload_image);
		addPicLayout = (RelativeLayout) findViewById(R.id.layout_add_pic);

		linkVideoIcon = (ImageView) findViewById(R.id.link_video);
		linkOtherIcon = (ImageView) findViewById(R.id.link_other);
		linkMusicIcon = (ImageView) findViewById(R.id.link_music);

		// 设置时间
		loadMonthView.setText(month);
		loadDateView.setText(day);

		// Loads an existing picture into the preview. Success sets hasImage and refreshes the
		// button; failure only sets imageLoadFailed.
		if (magazinePic != null && !"".equals(magazinePic)) {
			Glide.with(activity)
					.load(magazinePic)
					.asBitmap()
					.dontAnimate()
					.into(new BitmapTarget(uploadImageView) {
						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);

							imageLoadFailed = true;
						}

						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							hasImage = true;
							uploadImageView.setImageBitmap(resource);
							refreshCommitState();// 刷新一下状态
						}
					});
		}

		// 添加返回按钮点击事件
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadMagazineLinkActivity.this.finish();
			}
		});

		// "2" turns on the music icon and "1" the video icon; any other value, null included,
		// turns on the "other" icon.
		if ("2".equals(linkType)) {
			// 音乐
			linkMusicIcon.setImageResource(R.drawable.link_icon_music_on);
		} else if ("1".equals(linkType)) {
			// 视频
			linkVideoIcon.setImageResource(R.drawable.link_icon_video_on);
		} else {
			// 其他
			linkOtherIcon.setImageResource(R.drawable.link_icon_other_on);
		}
		hasLinkType = true;
	}

	/**
     * Bind listeners in layout
     */
	private void bindListeners() {
		commitButton.setOnClickListener(clickListener); // 提交按钮
		// Makes the item title view visible.
		itemTitleView.setVisibility(View.VISIBLE);// 设置栏目标题可见

		addPicLayout.setOnClickListener(clickListener);

		// 设置输入框文字变化监听事件
		linkTitleEdit.addTextChangedListener(textWatcher);
		linkContentEdit.addTextChangedListener(textWatcher);

		// 设置清楚按钮点击事件
		clearTitleButton.setOnClickListener(clickListener);
		clearContentButton.setOnClickListener(clickListener);

		// Initial refresh, since the texts and the image state were set before the watcher and the
		// button existed together.
		refreshCommitState();// 刷新一下状态
	}

	@Override
	protected void onResume() {
		// Allows the next commit to launch the crop screen again.
		canStartActivity = true;
		super.onResume();
	}

	/**
	 * 检查发布按钮的可用状态
	 */
	private void refreshCommitState() {
		// Red only when all four conditions hold; e.g. with a title "a" and empty content the
		// button stays grey.
		if (hasLinkType
				&& hasImage
				&& linkContentEdit.getText().length() != 0
				&& linkTitleEdit.getText().length() != 0) {
			commitButton.setBackgroundResource(R.drawable.round_red);
		} else {
			commitButton.setBackgroundResource(R.drawable.round_grey);
		}

		if (linkContentEdit.getText().length() != 0) {
			clearContentButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space in the layout, so the field width does not change
			// as text appears or goes away.
			clearContentButton.setVisibility(View.INVISIBLE);
		}

		if (linkTitleEdit.getText().length() != 0) {
			clearTitleButton.setVisibility(View.VISIBLE);
		} else {
			clearTitleButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 重置各个链接图标
	 */
	private void resetLinkIcons() {
		// Turns all three link icons off and marks a link type as chosen, then refreshes the
		// commit state.
		linkMusicIcon.setImageResource(R.drawable.link_icon_music_off);
		linkVideoIcon.setImageResource(R.drawable.link_icon_video_off);
		linkOtherIcon.setImageResource(R.drawable.link_icon_other_off);
		hasLinkType = true;
		refreshCommitState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the presence of data is checked, not resultCode; the returned list is read with
		// get(0), so it is expected to hold at least one entry.
		if (requestCode == albumRequestCode && data != null) {
			chosenAlbumImages = (ArrayList<AlbumUploadImage>) data
					.getSerializableExtra("imgs_choosed");
			chooseImage = chosenAlbumImages.get(0);

			// Prefers the small image if its file exists; e.g. a null or missing url_small makes
			// the load use url_big.
			String path = chooseImage.getUrl_small();
			if (path == null || !new File(path).exists()) {
				path = chooseImage.getUrl_big();
			}

			// Shows the default image while the load runs; hasImage turns true only when
			// setResource is called.
			uploadImageView.setImageResource(R.drawable.item_default);
			Glide.with(activity)
					.load("file://" + path)
					.asBitmap()
					.dontAnimate()
					.into(new BitmapTarget(uploadImageView) {
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							uploadImageView.setImageBitmap(resource);
							hasImage = true;
							refreshCommitState();
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
						}
					});
		}

		if (requestCode == picStuffRequestCode && data != null) {
			chosenPicInfos = (ArrayList<PicInfo>) data.getSerializableExtra("imgs_choosed");
			chooseImage = new AlbumUploadImage();
			// image_url becomes url_big, which the non-edit commit sends as the crop path, while
			// the preview is loaded from picInfo.url.
			chooseImage.setUrl_big(data.getStringExtra("image_url"));
			PicInfo picInfo = chosenPicInfos.get(0);
			String path = picInfo.url;

			uploadImageView.setImageResource(R.drawable.item_default);
			Glide.with(activity)
					.load(path)
					.asBitmap()
					.dontAnimate()
					.into(new BitmapTarget(placeholderImage) {
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							uploadImageView.setImageBitmap(resource);
							hasImage = true;
							refreshCommitState();
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
						}
					});
		}

		// Results 18 and 22 from the crop screen are handed to the caller with the same data and
		// this screen closes; any other crop result leaves it open.
		if (requestCode == cropRequestCode && resultCode == cropResultCodeA) {
			setResult(cropResultCodeA, data);
			finish();
		}
		if (requestCode == cropRequestCode && resultCode == cropResultCodeB) {
			setResult(cropResultCodeB, data);
			finish();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that readSavedState reads, so a key added here must be read there
		// too.
		outState.putString("link_type", linkType);
		outState.putString("month", month);
		outState.putString("day", day);
		outState.putString("magazine_pic", magazinePic);
		outState.putString("j_title", jTitle);
		outState.putString("j_content", jContent);
		outState.putString("storage_id", storageId);
		outState.putString("j_id", jId);
		outState.putString("base_id", baseId);
		outState.putString("sort_type", sortType);
		outState.putString("current_position", currentPosition);
		outState.putString("supercript", supercript);
		outState.putString("user_id", userId);
		outState.putString("j_username", jUsername);
		outState.putString("j_head_pic", jHeadPic);
		outState.putInt("font_style", fontStyle);
		outState.putBoolean("is_from_edit", isFromEdit);
		outState.putBoolean("is_edit_hor_magazine", isEditHorMagazine);
		outState.putString("edit_uid", editUid);
		outState.putString("edit_username", editUsername);
		outState.putString("link_url", linkUrl);
		outState.putSerializable("mega_info", megaInfo);
	}
}
