/*
 * Shows album images full screen in a swipeable pager, lets the user save the image on screen as a
 * JPEG, and, when the launcher allows it, delete it after a confirmation screen. The image list,
 * flags and start page come from the launching intent or from saved state, and are read before the
 * adapter is built. Page changes update currentPosition, which is the index both save and delete
 * act on. Deletion goes out through startActivityForResult and is applied in onActivityResult,
 * while the back key returns the possibly shortened list to the caller with result code 12346.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import com.torbero.sp.adapter.AlbumDetailAdapter;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.views.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import android.animation.ObjectAnimator;
import unnamed.StorageUtils;
import unnamed.ImageCompressor;
import unnamed.ToastUtils;

public class AlbumDetailActivity extends BaseNormalActivity {

	private HackyViewPager viewPager;
	private AlbumDetailAdapter adapter;
	private Activity activity;
	private ArrayList<String> imageIds;
	private TextView positionText;
	private RelativeLayout bottomContent,topContent;
	private ImageView downloadImage,deleteButton;
	private String flag = "0";
	private int currentPosition =0;
	
	private boolean isFromLocal=false;
	private boolean isBottomShown=true;
	private boolean canDelete = false;
	
	/**
	 * Index of the page to open on; it is not updated while the user swipes.
	 */
	private int position = 0;

	/**
	 * Request code for the confirmation screen; onActivityResult only acts on results that carry
	 * it.
	 */
	private int deleteRequestCode = 11111;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("image_ids", imageIds);
		outState.putBoolean("is_from_local", isFromLocal);
		outState.putBoolean("is_can_delete", canDelete);
		outState.putString("flag", flag);
		// This stores the start position, not currentPosition, so after recreation the pager
		// reopens on the page it was first launched with.
		outState.putInt("position", position);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_album_detail);
		activity = this;

		// A fresh launch reads the intent extras, and recreation reads the same keys written in
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			imageIds = (ArrayList<String>) getIntent().getSerializableExtra("image_ids");
			isFromLocal = getIntent().getBooleanExtra("is_from_local", false);
			canDelete = getIntent().getBooleanExtra("is_can_delete",false);
			flag = getIntent().getStringExtra("flag");
			position = getIntent().getIntExtra("position",0);
		}else{
			imageIds = (ArrayList<String>) savedInstanceState.getSerializable("image_ids");
			isFromLocal = savedInstanceState.getBoolean("is_from_local", false);
			canDelete = savedInstanceState.getBoolean("is_can_delete",false);
			flag = savedInstanceState.getString("flag");
			position = savedInstanceState.getInt("position",0);
		}

		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		adapter = new AlbumDetailAdapter(activity, true,isFromLocal);
		viewPager.setAdapter(adapter);
		// Data is set before setCurrentItem so that the requested index falls within the adapter's
		// page count.
		adapter.setData(imageIds);
		viewPager.setCurrentItem(position);
		currentPosition = position;

        bottomContent = (RelativeLayout) findViewById(R.id.rl_bottom_content);

		positionText = (TextView) findViewById(R.id.vp_cur_position);
		// For example, position 2 in a list of 5 shows "3/5"; for a null or empty list the label
		// is left as the layout sets it.
		if (imageIds != null && imageIds.size()>0) {
			positionText.setText((position + 1) + "/" + imageIds.size());
		}

		downloadImage = (ImageView) findViewById(R.id.image_download);
		activity.findViewById(R.id.image_download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Images that are already local are not saved again; a toast is shown instead.
				if(isFromLocal){
					ToastUtils.makeText(activity, "这是您本地图片！！！", Toast.LENGTH_SHORT).show();
				}else{
					saveImage();
				}

			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int selectedPosition) {
				currentPosition = selectedPosition;

				positionText.setText((currentPosition+1)+"/"+imageIds.size());
			}

		});
		// INVISIBLE hides the button but keeps its layout space, unlike GONE.
		if(isFromLocal){
			downloadImage.setVisibility(View.INVISIBLE);
		}else{
			downloadImage.setVisibility(View.VISIBLE);
		}

		topContent = (RelativeLayout) findViewById(R.id.rl_top_content);
		deleteButton = (ImageView) findViewById(R.id.image_delete);
		// The top bar holds the delete button, so hiding it is what turns deletion off.
		if(canDelete){
			topContent.setVisibility(View.VISIBLE);
		}else{
			topContent.setVisibility(View.GONE);
		}
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPromptDelete();
			}
		});

	}
	/**
	 * 显示提示对话框
	 */
	public void showPromptDelete(){
		// Opens the confirmation screen with its prompt, cancel and confirm texts; the answer
		// comes back to onActivityResult under deleteRequestCode.
		Intent intent=new Intent();
		intent.setClass(activity, PromptDialogActivity.class);
		intent.putExtra("prompt", "真的要删除？");
		intent.putExtra("cancle", "再看看");
		intent.putExtra("commit", "确定");
		activity.startActivityForResult(intent, deleteRequestCode);
	}
	private void saveImage() {
		String appName = SuperPowerApplication.appName;

		// A null directory is treated as no external storage being present.
		String dir = StorageUtils.getDefaultLocalDir("/superpower/mycapture/");
		if (dir == null) {
			ToastUtils.makeText(activity, "未检测到sd卡！", Toast.LENGTH_SHORT).show();
		} else {
			File file_dir = new File(dir);
			// The file name is the MD5 of the image id plus .jpg, so the same image always maps to
			// the same file, and the directory scan below can detect an earlier download.
			String fileName = UrlUtils.getMD5Str(imageIds.get(currentPosition))+".jpg";
			String path_img = dir + fileName;
			File file_img = new File(path_img);
			boolean is_have = false;

			// listFiles returns null if the directory does not exist yet; that case counts as not
			// yet downloaded.
			File[] listFiles = file_dir.listFiles();
			if (listFiles != null && listFiles.length > 0) {
				for (int i = 0; i < listFiles.length; i++) {
					if (listFiles[i].equals(file_img)) {
						is_have = true;
						break;
					}
				}
			}
			if (is_have) {
				ToastUtils.makeText(activity, "已经下载过此图片！", Toast.LENGTH_SHORT).show();
			} else {
				// Uses the bitmap the page is already showing rather than fetching it again; if
				// none is available, nothing is saved and no message appears.
				Bitmap bitmap = getCurrentBitmap();
				if(bitmap != null) {
					boolean re = StorageUtils.saveBitmapToLocal(bitmap, file_img, Bitmap.CompressFormat.JPEG);
					if (re) {
						ToastUtils.makeText(this, "图片保存至：/superpower/mycapture/", Toast.LENGTH_LONG).show();
						// Registers the new file with the gallery so that it shows up there.
						ImageCompressor.updateGallery(activity, path_img);
					}
					if (!re) {
						ToastUtils.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private Bitmap getCurrentBitmap(){
		// Finds the page view whose id equals the current index, then the PhotoView inside it. Any
		// exception, such as a drawable that is not a BitmapDrawable, is swallowed and yields
		// null.
		PhotoView album_icon = ((PhotoView)viewPager.findViewById(currentPosition).findViewById(R.id.album_icon));
		Bitmap bitmap = null;
		if(album_icon != null) {
			try {
				Drawable drawable = album_icon.getDrawable();
				if (drawable != null) {
					BitmapDrawable bd = (BitmapDrawable) album_icon.getDrawable();
					if(bd != null) {
						bitmap = bd.getBitmap();
					}
				}
			}catch (Exception e){}
		}
		return bitmap;
	}

	@SuppressLint("NewApi") 
	public void is_show(){
		if(isBottomShown){
			ObjectAnimator.ofFloat(bottomContent, "translationY", ScreenUtils.dip2px(this, 50)).setDuration(300).start();
			isBottomShown=false;
		}else{
			ObjectAnimator.ofFloat(bottomContent, "translationY", ScreenUtils.dip2px(this, 0)).setDuration(300).start();
			isBottomShown=true;
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 112 from the confirmation screen means the user confirmed. The id at
		// currentPosition is removed, that page view is destroyed, and the adapter is refreshed
		// with the shorter list.
		if(requestCode == deleteRequestCode && resultCode == 112){//删除
			imageIds.remove(currentPosition);
			View viewById = viewPager.findViewById(currentPosition);
			ViewGroup container = ((ViewGroup) viewById.getParent());
			adapter.destroyItem(container, currentPosition, viewById);
			adapter.setData(imageIds);
			// Once the last image is deleted, the screen closes with result 12346 and no data.
			if(imageIds == null || imageIds.size() == 0){
				setResult(12346, null);
				finish();
			}else {
				positionText.setText((currentPosition + 1) + "/" + imageIds.size());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event counts (repeat count 0). It returns the current list as
		// select_list with result 12346 and consumes the key.
		if ( keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent data = new Intent();
			data.putExtra("select_list", imageIds);
			setResult(12346, data);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
