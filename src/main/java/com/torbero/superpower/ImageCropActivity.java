/*
 * Loads an image, either from a file path or from BitmapUtils.sharedBitmap when no path is given.
 * The image is scaled to fit the display, re-encoded as JPEG until it is at most 819200 bytes,
 * rotated to match its EXIF orientation, and shown in a CropImageView. The starting aspect ratio
 * comes from intent flags, and a button switches between 3:2 and 2:3. Confirm crops and saves the
 * image, builds resultIntent from the saved path, the size and pass-through extras, then opens one
 * of three follow-up screens for a result or returns code 20 directly. Results from those screens
 * are forwarded to this screen's caller, and the screen then finishes. Every intent extra is
 * copied into a field and saved and restored under the same key.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseNormalActivity;
import com.edmodo.cropper.CropImageView;
import com.torbero.sp.entity.MegazineDetail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.BitmapUtils;
import unnamed.LoadingDialog;

public class ImageCropActivity extends BaseNormalActivity {
	private TextView confirmView;
	private TextView cancelView;
	private TextView ratioView;
	private RelativeLayout imageLayout;
	private CropImageView cropImageView;
	/**
	 * Selects the landscape or vertical link view and pic_style "1" or "2". It stays true unless a
	 * 2:3 ratio is in use, so a 1:1 logo crop counts as landscape.
	 */
	private boolean isLandscape = true;
	private Bitmap croppedBitmap;
	private LoadingDialog loadingDialog;
	/**
	 * Stops a second confirm tap from starting the follow-up screen twice; it is cleared on launch
	 * and reset in onResume when control returns.
	 */
	private boolean canNavigate = true;
	/**
	 * Built in gotoNextStep and saved as a Parcelable, so onActivityResult can still add the
	 * preview extras after this activity is recreated.
	 */
	private Intent resultIntent;
	public static final int REQUEST_MAGAZINE_PREVIEW = 2;
	public static final int RESULT_EDITED = 3;
	private boolean isFromLocal = true;

	/**
	 * 30:20 has the same shape as 3:2 but is passed as separate values; it applies only to a wide
	 * crop that is not editing a horizontal magazine.
	 */
	private static final int ASPECT_LARGE_WIDTH = 30;// 宽屏比例宽度
	private static final int ASPECT_LARGE_HEIGHT = 20;// 宽屏比例高度

	private int displayWidth;
	private int displayHeight;

	private int croppedWidth;
	private int croppedHeight;
	private int aspectWidth;
	private int aspectHeight;
	/**
	 * Starts at 0, so the first ratio tap gives 1 (2:3) and the second gives 0 (3:2).
	 */
	private int stepIndex;
	private String imagePath;
	private boolean isWideCrop;
	private boolean isSelectLogo;
	private boolean isEditHorMagazine;
	private String baseId;
	private String sortType;
	private String currentPosition;
	private boolean fromClubMagazine;
	private String magazineTitle;
	private String magazineContent;
	private boolean addLinkContent;
	private String jId;
	private String jTitle;
	private String jContent;
	private String storageId;
	private String jUsername;
	private String jHeadPic;
	private String superscript;
	private String userId;
	private boolean addImageContent;
	private String fontStyle;
	private String title;
	private String content;
	private String username;
	private String headPic;
	private String month;
	private String day;
	private boolean isFromEdit;
	private String linkType;
	private String editUid;
	private String editUsername;
	private String linkUrl;
	/**
	 * Request and result codes shared with the link and image view screens; onActivityResult
	 * matches them to forward replies.
	 */
	private int requestLinkCode = 17;
	private int resultLinkCode = 18;
	private int resultImageCode = 22;
	private MegazineDetail megaInfo;
	private boolean hasStorageId;
	private Activity activity;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Pixel count of the display, for example 1080 × 1920 = 2073600, passed with the path when the
	 * file is loaded.
	 */
	private int screenArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the first layout pass already runs without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_crop);
		activity = this;
		// Must follow the assignment of activity, because initScreenMetrics reads the display
		// through that field.
		initScreenMetrics();
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
		confirmView = (TextView) findViewById(R.id.tv_ok);// 确定按钮
		cancelView = (TextView) findViewById(R.id.tv_canle);// 取消按钮

		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before the crop work starts; gotoNextStep dismisses it on every branch and
				// in its catch block.
				loadingDialog.show();
				gotoNextStep();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageLayout = (RelativeLayout) findViewById(R.id.rl_image);
		ratioView = (TextView) findViewById(R.id.tv_crop);
		ratioView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int switchsize = switchsize();
				switch (switchsize) {
				case 0:
					aspectWidth = 3;
					aspectHeight = 2;
					isLandscape = true;
					break;
				case 1:
					aspectWidth = 2;
					aspectHeight = 3;
					isLandscape = false;
					break;
				}
				// Also overrides whichever ratio onCreate chose from the flags, including 1:1 and
				// 30:20.
				cropImageView.setAspectRatio(aspectWidth, aspectHeight);
				ratioView.setText(aspectWidth + ":" + aspectHeight);
			}

		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		displayWidth = dm.widthPixels;
		// Same values as screenWidth and screenHeight, read through the same display call.
		displayHeight = dm.heightPixels;
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);

		Intent pre_intent = activity.getIntent();
		Bitmap bitmap = null;

		// Restore reads the same keys the intent used; only resultIntent exists solely in saved
		// state, because it is created after launch.
		if (savedInstanceState == null) {
			imagePath = pre_intent.getStringExtra("path");
			isWideCrop = pre_intent.getBooleanExtra("flag", true);
			isFromLocal = pre_intent.getBooleanExtra("is_from_local", true);
			isSelectLogo = pre_intent.getBooleanExtra("is_select_logo", false);
			isEditHorMagazine = pre_intent.getBooleanExtra("is_edit_hor_magazine", false);
			baseId = pre_intent.getStringExtra("base_id");
			currentPosition = pre_intent.getStringExtra("current_position");
			sortType = pre_intent.getStringExtra("sort_type");
			fromClubMagazine = pre_intent.getBooleanExtra("from_club_magazine", false);
			magazineTitle = pre_intent.getStringExtra("magazine_title_str");
			magazineContent = pre_intent.getStringExtra("magazine_content_str");
			addLinkContent = pre_intent.getBooleanExtra("add_link_content", false);
			jId = pre_intent.getStringExtra("j_id");
			jTitle = pre_intent.getStringExtra("j_title");
			jContent = pre_intent.getStringExtra("j_content");
			storageId = pre_intent.getStringExtra("storage_id");
			jUsername = pre_intent.getStringExtra("j_username");
			jHeadPic = pre_intent.getStringExtra("j_head_pic");
			superscript = pre_intent.getStringExtra("supercript");
			userId = pre_intent.getStringExtra("user_id");
			addImageContent = pre_intent.getBooleanExtra("add_image_content", false);
			fontStyle = pre_intent.getStringExtra("font_style");
			title = pre_intent.getStringExtra("title");
			content = pre_intent.getStringExtra("content");
			username = pre_intent.getStringExtra("username");
			headPic = pre_intent.getStringExtra("head_pic");
			month = pre_intent.getStringExtra("month");
			day = pre_intent.getStringExtra("day");
			isFromEdit = pre_intent.getBooleanExtra("is_from_edit", false);
			linkType = pre_intent.getStringExtra("link_type");
			editUid = pre_intent.getStringExtra("edit_uid");
			editUsername = pre_intent.getStringExtra("edit_username");
			linkUrl = pre_intent.getStringExtra("link_url");
			megaInfo = (MegazineDetail) pre_intent.getSerializableExtra("mega_info");
			hasStorageId = pre_intent.getBooleanExtra("is_have_storageId", false);
		} else {
			imagePath = savedInstanceState.getString("path");
			isWideCrop = savedInstanceState.getBoolean("flag", true);
			isFromLocal = savedInstanceState.getBoolean("is_from_local", true);
			isSelectLogo = savedInstanceState.getBoolean("is_select_logo",false);
			isEditHorMagazine = savedInstanceState.getBoolean("is_edit_hor_magazine",false);
			baseId = savedInstanceState.getString("base_id");
			currentPosition = savedInstanceState.getString("current_position");
			sortType = savedInstanceState.getString("sort_type");
			fromClubMagazine = savedInstanceState.getBoolean("from_club_magazine");
			magazineTitle = savedInstanceState.getString("magazine_title_str");
			magazineContent = savedInstanceState.getString("magazine_content_str");
			addLinkContent = savedInstanceState.getBoolean("add_link_content");
			jId = savedInstanceState.getString("j_id");
			jTitle = savedInstanceState.getString("j_title");
			jContent = savedInstanceState.getString("j_content");
			storageId = savedInstanceState.getString("storage_id");
			jUsername = savedInstanceState.getString("j_username");
			jHeadPic = savedInstanceState.getString("j_head_pic");
			superscript = savedInstanceState.getString("supercript");
			userId = savedInstanceState.getString("user_id");
			addImageContent = savedInstanceState.getBoolean("add_image_content");
			fontStyle = savedInstanceState.getString("font_style");
			title = savedInstanceState.getString("title");
			content = savedInstanceState.getString("content");
			username = savedInstanceState.getString("username");
			headPic = savedInstanceState.getString("head_pic");
			month = savedInstanceState.getString("month");
			day = savedInstanceState.getString("day");
			isFromEdit = savedInstanceState.getBoolean("is_from_edit");
			linkType = savedInstanceState.getString("link_type");
			editUid = savedInstanceState.getString("edit_uid");
			editUsername = savedInstanceState.getString("edit_username");
			linkUrl = savedInstanceState.getString("link_url");
			megaInfo = (MegazineDetail) savedInstanceState.getSerializable("mega_info");
			hasStorageId = savedInstanceState.getBoolean("is_have_storageId");
			resultIntent = savedInstanceState.getParcelable("result_intent");
		}
		
		// A path with isFromLocal false leaves bitmap null, so nothing is shown. With no path the
		// shared bitmap is used instead.
		if (imagePath != null) {
			if (isFromLocal)
				bitmap = BitmapUtils.getBitmapFromSDCard(imagePath, screenArea);
		} else {
			bitmap = BitmapUtils.sharedBitmap;
		}
		
		if (bitmap != null) {	
			bitmap = scaleBitmap(bitmap, displayWidth, displayHeight);
			// No path means no file to read EXIF from, so the shared bitmap is never rotated.
			// Rotation happens after scaling, so a 90° image is fitted before its sides swap.
			int degree = imagePath != null ? readPictureDegree(imagePath) : 0;
			bitmap = rotaingImageView(degree, bitmap);
			cropImageView.setImageBitmap(bitmap);
		}

		// Ratio table: wide with horizontal magazine edit gives 3:2, wide otherwise gives 30:20, a
		// logo gives 1:1, and anything else gives 2:3. imageLayout is hidden in every case except
		// plain wide 30:20.
		if (isWideCrop) {
			if (isEditHorMagazine) {
				cropImageView.setAspectRatio(3, 2);
				imageLayout.setVisibility(View.INVISIBLE);
			} else {
				cropImageView.setAspectRatio(ASPECT_LARGE_WIDTH,
						ASPECT_LARGE_HEIGHT);
			}
		} else {
			if (isSelectLogo) {
				cropImageView.setAspectRatio(1, 1);
				imageLayout.setVisibility(View.INVISIBLE);
			} else {
				cropImageView.setAspectRatio(2, 3);
				isLandscape = false;
				imageLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Toggles stepIndex between 0 and 1: 0 becomes 1, and 1 becomes 2, which wraps to 0.
	 */
	public int switchsize() {
		stepIndex++;
		if(stepIndex>=2){
			stepIndex = 0;
		}
		return stepIndex;
	}

	private void initScreenMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
		screenArea = screenWidth * screenHeight;
	}

	/**
	 * Fits the bitmap inside the display while keeping its proportions. Example on 1080 × 1920: a
	 * 540 × 960 image is smaller on both sides, the smaller scale is 2, so it becomes 1080 × 1920.
	 * A 2000 × 1000 image is too wide, so height = 1000 × 1080 / 2000 = 540 and width = 1080.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int screen_width,
			int screen_height) {
		// 放大或者缩小到正好铺满屏幕
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width < screen_width && height < screen_height) {
			float scale_width = screen_width * 1.0f / width;
			float scale_height = screen_height * 1.0f / height;
			float scale = scale_width > scale_height ? scale_height : scale_width;
			// The compound assignment truncates the float product back to an int.
			width *= scale;
			height *= scale;
		} else {
			// 只有width超过屏幕尺寸
			if (width > screen_width) {
				height = height * screen_width / width;
				width = screen_width;
			}
			// 调整了width但是height仍然超过屏幕尺寸
			if (height > screen_height) {
				width = width * screen_height / height;
				height = screen_height;
			}
		}

		Bitmap bitmap1 = BitmapUtils.zoomBitmap(
				Bitmap.createScaledBitmap(bitmap, width, height, false), width, height);

		// 压缩到800K以内
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Starts at quality 99 and drops by 5 per pass (94, 89, …) until the JPEG is at most
		// 819200 bytes, which is 800 × 1024.
		int quality = 99;
		bitmap1.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] bytes = baos.toByteArray();
		while (bytes.length > 819200) {
			baos.reset();
			quality -= 5;
			bitmap1.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			bytes = baos.toByteArray();
		}
		// Decodes the last encoded bytes, so the bitmap shown for cropping already carries the
		// JPEG compression.
		return BitmapFactory.decodeStream(
				new ByteArrayInputStream(baos.toByteArray()), null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		canNavigate = true;
	}

	/**
	 * Crops, saves the crop through BitmapUtils.saveBitmap, and fills resultIntent. The branches
	 * are tried in order, club magazine, then link, then image, so the first true flag wins.
	 * Without any of these flags the crop is returned directly with code 20.
	 */
	public void gotoNextStep() {
		try {
			croppedBitmap = cropImageView.getCroppedImage();
			croppedWidth = croppedBitmap.getWidth();
			croppedHeight = croppedBitmap.getHeight();
			resultIntent = new Intent();
			resultIntent.putExtra("path",
					BitmapUtils.saveBitmap(croppedBitmap));
			resultIntent.putExtra("width", croppedWidth);
			resultIntent.putExtra("heigth", croppedHeight);
			resultIntent.putExtra("base_id", baseId);
			resultIntent.putExtra("sort_type", sortType);
			resultIntent.putExtra("current_position", currentPosition);
			if (fromClubMagazine) {
				resultIntent.putExtra("magazine_title_str", magazineTitle);
				resultIntent.putExtra("magazine_content_str", magazineContent);
				resultIntent.putExtra("is_from_edit", isFromEdit);
				resultIntent.setClass(this,MagazinePreViewActivity.class);
				// Only the first confirm since the last onResume actually launches; the dialog is
				// dismissed either way.
				if (canNavigate) {
					canNavigate = false;
					startActivityForResult(resultIntent,REQUEST_MAGAZINE_PREVIEW);
				}
				loadingDialog.dismiss();
			} else if (addLinkContent) {
				resultIntent.putExtra("j_id", jId);
				resultIntent.putExtra("j_title", jTitle);
				resultIntent.putExtra("j_content", jContent);
				resultIntent.putExtra("storage_id", storageId);
				resultIntent.putExtra("j_username", jUsername);
				resultIntent.putExtra("j_head_pic", jHeadPic);
				resultIntent.putExtra("supercript", superscript);
				resultIntent.putExtra("month", month);
				resultIntent.putExtra("day", day);
				resultIntent.putExtra("user_id", userId);
				resultIntent.putExtra("j_title", jTitle);
				resultIntent.putExtra("j_content", jContent);
				resultIntent.putExtra("user_id", userId);
				resultIntent.putExtra("link_type", linkType);
				resultIntent.putExtra("link_url", linkUrl);
				// The link view class follows the ratio in use at confirm time, including changes
				// made with the ratio button.
				if (isLandscape) {
					resultIntent.setClass(this, MegazineLinkViewLand.class);
				} else {
					resultIntent.setClass(this, MegazineLinkViewVertical.class);
				}
				if (canNavigate) {
					canNavigate = false;
					startActivityForResult(resultIntent, requestLinkCode);
				}
				loadingDialog.dismiss();
			} else if (addImageContent) {
				resultIntent.setClass(this, MagazineImageViewLand.class);
				// pic_style is "1" for landscape and "2" for vertical; the target class is the
				// same in both cases.
				if (isLandscape) {
					resultIntent.putExtra("pic_style", "1");
				} else
					resultIntent.putExtra("pic_style", "2");
				resultIntent.putExtra("is_have_storageId", hasStorageId);
				resultIntent.putExtra("font_style", fontStyle);
				resultIntent.putExtra("j_id", jId);
				resultIntent.putExtra("title", title);
				resultIntent.putExtra("content", content);
				resultIntent.putExtra("username", username);
				resultIntent.putExtra("head_pic", headPic);
				resultIntent.putExtra("supercript", superscript);
				resultIntent.putExtra("user_id", userId);
				resultIntent.putExtra("storage_id", storageId);
				resultIntent.putExtra("month", month);
				resultIntent.putExtra("day", day);
				resultIntent.putExtra("is_from_edit", isFromEdit);
				resultIntent.putExtra("link_type", linkType);
				resultIntent.putExtra("link_url", linkUrl);
				resultIntent.putExtra("edit_uid", editUid);
				resultIntent.putExtra("edit_username", editUsername);
				resultIntent.putExtra("mega_info", megaInfo);
				if (canNavigate) {
					canNavigate = false;
					startActivityForResult(resultIntent, requestLinkCode);
				}
				loadingDialog.dismiss();
			} else {
				setResult(20, resultIntent);
				finish();
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			loadingDialog.dismiss();
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * Rotates the whole bitmap about its origin; createBitmap places the result within new bounds,
	 * so 90 and 270 degrees swap width and height. With filtering on, the edges are smoothed.
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) { 
		//旋转图片 动作 
		Matrix matrix = new Matrix();; 
		matrix.postRotate(angle); 
		System.out.println("angle2=" + angle); 
		// 创建新的图片 
		return Bitmap.createBitmap(bitmap, 0, 0, 
		bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
	}

	/**
	 * Maps EXIF orientation to clockwise degrees: 90, 180 or 270. Normal, flipped or missing
	 * orientation gives 0, and so does a read error.
	 */
	public int readPictureDegree(String path) { 
		int degree = 0; 
		try { 
			ExifInterface exifInterface = new ExifInterface(path); 
			int orientation = exifInterface.getAttributeInt( 
			ExifInterface.TAG_ORIENTATION, 
			ExifInterface.ORIENTATION_NORMAL); 		
			switch (orientation) { 
				case ExifInterface.ORIENTATION_ROTATE_90: 
				degree = 90; 
				break; 
				case ExifInterface.ORIENTATION_ROTATE_180: 
				degree = 180; 
				break; 
				case ExifInterface.ORIENTATION_ROTATE_270: 
				degree = 270; 	
				break; 
			} 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		return degree; 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Preview result 3 with data (its 确定) merges the title and content layout extras into the
		// crop result and finishes with 20; without data (its back) the crop stays open.
		if (requestCode == REQUEST_MAGAZINE_PREVIEW && resultCode == RESULT_EDITED && intent != null) {
			resultIntent.putExtra("title_location_x",intent.getStringExtra("title_location_x"));
			resultIntent.putExtra("title_location_y",intent.getStringExtra("title_location_y"));
			resultIntent.putExtra("title_height", intent.getStringExtra("title_height"));
			resultIntent.putExtra("content_location_x",intent.getStringExtra("content_location_x"));
			resultIntent.putExtra("content_location_y",intent.getStringExtra("content_location_y"));
			resultIntent.putExtra("content_height",intent.getStringExtra("content_height"));
			resultIntent.putExtra("color",intent.getStringExtra("color"));
			setResult(20, resultIntent);
			finish();
		}

		// Replies from the link or image view with code 18 or 22 are passed through unchanged,
		// together with their data. Other codes keep this screen open.
		if (requestCode == requestLinkCode && resultCode == resultLinkCode) {
			setResult(resultLinkCode, intent);
			finish();
		}

		if (requestCode == requestLinkCode && resultCode == resultImageCode) {
			setResult(resultImageCode, intent);
			finish();
		}
	}

	/**
	 * Saves every field that onCreate restores, plus resultIntent, so a preview result that
	 * arrives after recreation still has an intent to extend.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", imagePath);
		outState.putBoolean("flag", isWideCrop);
		outState.putBoolean("is_from_local", isFromLocal);
		outState.putBoolean("is_select_logo", isSelectLogo);
		outState.putBoolean("is_edit_hor_magazine", isEditHorMagazine);
		outState.putString("base_id", baseId);
		outState.putString("sort_type", sortType);
		outState.putString("magazine_title_str", magazineTitle);
		outState.putString("current_position", currentPosition);
		outState.putString("magazine_content_str", magazineContent);
		outState.putString("j_id", jId);
		outState.putString("j_title", jTitle);
		outState.putString("j_content", jContent);
		outState.putString("storage_id", storageId);
		outState.putString("j_username", jUsername);
		outState.putString("j_head_pic", jHeadPic);
		outState.putString("supercript", superscript);
		outState.putString("user_id", userId);
		outState.putString("font_style", fontStyle);
		outState.putString("title", title);
		outState.putString("content", content);
		outState.putString("username", username);
		outState.putString("head_pic", headPic);
		outState.putString("month", month);
		outState.putString("day", day);
		outState.putBoolean("from_club_magazine", fromClubMagazine);
		outState.putBoolean("add_link_content", addLinkContent);
		outState.putBoolean("add_image_content", addImageContent);
		outState.putBoolean("is_from_edit", isFromEdit);
		outState.putString("link_type", linkType);
		outState.putString("edit_uid", editUid);
		outState.putString("edit_username", editUsername);
		outState.putString("link_url", linkUrl);
		outState.putBoolean("is_have_storageId", hasStorageId);
		outState.putParcelable("result_intent", resultIntent);
	}

}
