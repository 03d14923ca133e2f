/*
 * Multi-image picker screen. The current selection lives in one list, shared through the static
 * AlbumConfig.selectedImages, and restored from saved state or the launching intent. The screen
 * gathers the images of every bucket from AlbumHelper, sorts them and shows the first 50 in a
 * grid. A grid click adds or removes an image, keeps the running size total, and redraws the count
 * and size labels. Commit returns the shared list as the result. The folder button opens
 * ImageFileActivity, and a RESULT_OK reply replaces the grid with that folder's images.
 */
package com.torbero.superpower.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.ImageBucket;
import com.torbero.superpower.AlbumDetailActivity;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AlbumConfig;
import unnamed.AlbumGridAdapter;
import unnamed.AlbumHelper;
import unnamed.ToastUtils;

/**
 * @ClassName: AlbumActivity
 * @Description: 多图选择界面
 */
public class AlbumActivity extends BaseActivity {
	private Activity activity;

	private TextView cancelView;//取消按钮
	private TextView previewView;//预览按钮
	private TextView commitView;//提交按钮
	private ImageView originalView;//原图选择图标

	private GridView gridView;
	private AlbumHelper helper;
	private AlbumGridAdapter adapter;
	private TextView filterView;//文件夹过滤View

	/**
	 * Public and static, and refreshed again before the folder screen opens, so the bucket list
	 * can be read from outside this activity.
	 */
	public static List<ImageBucket> imageBuckets;

	/**
	 * This is the same list object as AlbumConfig.selectedImages after onCreate, so changes made
	 * through either name affect both.
	 */
	private ArrayList<AlbumUploadImage> selectedImages;
	private Intent intent;
	/**已选图片的传递键*/
	public static final String CHOOSED_IMAGES_KEY = "choosed_album_images_flag";


	private ArrayList<AlbumUploadImage> images;//全部图片
	private TextView titleView;//文件夹名称
	private TextView emptyView;//未选原图时显示的View
	private TextView sizeView;//选中照片的大小展示

	public static final int REQUEST_CODE_FILTER = 111;//文件夹过滤请求码

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//记住上次选择的图片
		outState.putSerializable(CHOOSED_IMAGES_KEY, selectedImages);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plugin_camer_album);

		// On a fresh start the selection comes from the caller's extra. After recreation it comes
		// from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			intent = getIntent();
			selectedImages = (ArrayList<AlbumUploadImage>) intent.getSerializableExtra(CHOOSED_IMAGES_KEY);
		} else {
			selectedImages = (ArrayList<AlbumUploadImage>) savedInstanceState.getSerializable(CHOOSED_IMAGES_KEY);
		}
		if (selectedImages == null) selectedImages = new ArrayList<AlbumUploadImage>();

		//刷新选中图片列表
		if (AlbumConfig.selectedImages != selectedImages) AlbumConfig.selectedImages.clear();
		AlbumConfig.selectedImages = selectedImages;

		bindViews();
		bindListeners();
		loadImages();

	}

	private void bindViews() {
		cancelView = (TextView) findViewById(R.id.album_cancle);
		titleView = (TextView) findViewById(R.id.album_title);
		previewView = (TextView) findViewById(R.id.bt_pre_view);
		commitView = (TextView) findViewById(R.id.bt_commit);
		sizeView = (TextView) findViewById(R.id.bt_img_size);
		emptyView = (TextView) findViewById(R.id.bt_img_empty);
		originalView = (ImageView) findViewById(R.id.iv_original);
		filterView = (TextView) findViewById(R.id.album_filter);
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new AlbumGridAdapter(activity);
		gridView.setAdapter(adapter);
	}

	private void bindListeners() {
		cancelView.setOnClickListener(clickListener);
		previewView.setOnClickListener(clickListener);
		commitView.setOnClickListener(clickListener);
		filterView.setOnClickListener(clickListener);
		originalView.setOnClickListener(clickListener);
		adapter.setOnItemClickListener(new AlbumGridAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt) {

				// The position indexes images, the full sorted list, which matches the grid only
				// while the grid shows that list's leading entries.
				AlbumUploadImage albumUploadImage =  images.get(position);

				if (albumUploadImage != null) {
					//已经选择的数量不能超过规定值
					if (AlbumConfig.selectedImages.size() >= AlbumConfig.maxCount) {
						toggleButton.setChecked(false);
						chooseBt.setVisibility(View.GONE);
						if (!deselectImage(albumUploadImage)) {
							ToastUtils.showShortToast(activity, "最多只能选" + AlbumConfig.maxCount + "张");
						}
					} else {
						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);
							AlbumConfig.selectedImages.add(albumUploadImage);
							//选中状态 计算totalSize
							AlbumConfig.totalSize += albumUploadImage.getImg_size() * 1.0 / 1024;
						} else {
							chooseBt.setVisibility(View.GONE);
							AlbumConfig.selectedImages.remove(albumUploadImage);
							//非选中状态 计算totalSize
							AlbumConfig.totalSize -= albumUploadImage.getImg_size() * 1.0 / 1024;
						}
						refreshSelection();
					}
				}
			}
		});
	}

	/**
	 * 取消选中某个图片
	 */
	private boolean deselectImage(AlbumUploadImage imageItem) {
		// Returns true only when the image was in the selection. The caller uses false to decide
		// whether to show the limit toast.
		boolean isRemove = false;
		if (AlbumConfig.selectedImages.contains(imageItem)) {
			AlbumConfig.selectedImages.remove(imageItem);
			//非选中状态 计算totalSize
			AlbumConfig.totalSize -= imageItem.getImg_size() * 1.0 / 1024;
			refreshSelection();
			isRemove = true;
		}

		return isRemove;
	}

	private void loadImages() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		if (helper != null) {
			// imageBuckets 文件夹列表
			imageBuckets = helper.getImagesBucketList(true);
		}
		images = new ArrayList<AlbumUploadImage>();
		//取出全部图片加载显示
		for(int i = 0; i < imageBuckets.size(); i++) {
			images.addAll(imageBuckets.get(i).imageList);
		}
		// The sort order comes from AlbumUploadImage's own compareTo, so that class must be
		// Comparable.
		Collections.sort(images);

		//最多显示50张
		int length = images.size();
		List<AlbumUploadImage> data;
		// subList returns a view backed by images, not a copy. With 120 images, data holds
		// positions 0 to 49.
		if (length > 50)
			data = images.subList(0, 50);
		else
			data = images.subList(0, length);

		//这里执行显示图片
		adapter.setData(data, AlbumConfig.selectedImages);

		AlbumConfig.getAlbumTotalSize();
		//顶部刷新已经选中的数量
		refreshSelection();

		refreshOriginalToggle();
	}

	/**
	 * 顶部刷新已经选中的数量
	 */
	private void refreshSelection() {
		// With 3 of a maximum of 9 selected, the button reads "确定(3/9)".
		commitView.setText("确定(" + AlbumConfig.selectedImages.size() + "/" + AlbumConfig.maxCount + ")");
		if (AlbumConfig.selectedImages.size() == 0) {
			// An empty selection forces the running total back to exactly 0, so later additions
			// start from zero.
			AlbumConfig.totalSize = 0;
			sizeView.setText("(0MB)");
		} else {
			// The total is printed with three decimals, for example 1.5 becomes "(1.500MB)".
			sizeView.setText("(" + String.format("%.3f", AlbumConfig.totalSize) + "MB)");
		}
	}

	/**
	 * 刷新“原图”的开关及显示状态
	 */
	private void refreshOriginalToggle() {
		// The size label is only visible while the original-image option is on. Otherwise the
		// placeholder view takes its place.
		if (AlbumConfig.isOriginal) {
			sizeView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			originalView.setImageResource(R.drawable.setting_on);
		} else {
			sizeView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			originalView.setImageResource(R.drawable.setting_off);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This intent is only used by the folder-filter case.
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.album_cancle:
					finish();
					break;
				case R.id.bt_commit:
					confirmSelection();
					break;
				case R.id.iv_original:
					//“原图”的状态切换
					AlbumConfig.isOriginal = !AlbumConfig.isOriginal;
					refreshOriginalToggle();
					break;
				case R.id.bt_pre_view:
					//预览图片
					previewSelected();
					break;
				case R.id.album_filter://打开文件夹过滤界面
					// The bucket list is reloaded before the folder screen starts, so folders
					// reflect the current media state.
					if (helper != null) imageBuckets = helper.getImagesBucketList(true);
					intent.setClass(activity, ImageFileActivity.class);
					startActivityForResult(intent, REQUEST_CODE_FILTER);
					break;
			}
		}
	};

	/** 选择图片的确认完成 */
	private void confirmSelection() {
		Intent data = new Intent();
		// The result carries the shared selection list under the same key used to pass selections
		// into this screen.
		data.putExtra(CHOOSED_IMAGES_KEY, AlbumConfig.selectedImages);
		setResult(RESULT_OK, data);
		finish();
	}

	/** 预览选择 */
	private void previewSelected() {
		// Preview needs at least one selected image. Otherwise a toast asks the user to choose
		// photos.
		if (AlbumConfig.selectedImages == null || AlbumConfig.selectedImages.size() == 0) {
			ToastUtils.makeText(activity, "请选择照片！！！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, AlbumDetailActivity.class);

			ArrayList<String> local_image_list = new ArrayList<String>();
			for (int i = 0; i < AlbumConfig.selectedImages.size(); i++) {
				// Preview receives the big-image path of each selected image, in selection order.
				local_image_list.add(AlbumConfig.selectedImages.get(i).getUrl_big());
			}
			intent.putExtra("flag", "1");
			intent.putExtra("is_from_local",true);//是否预览本地图片
			intent.putExtra("image_ids", local_image_list); //传递本地图片路径列表
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled folder screen, or one with no data, leaves the grid and title untouched.
		if (requestCode == REQUEST_CODE_FILTER && resultCode == RESULT_OK && data != null) {
			if (images != null) {
				images.clear();
			} else {
				images = new ArrayList<AlbumUploadImage>();
			}
			images = (ArrayList<AlbumUploadImage>) data.getSerializableExtra(CHOOSED_IMAGES_KEY);
			Collections.sort(images);

			// Unlike loadImages, the folder's images are passed whole, with no 50-item cap.
			adapter.setData(images, AlbumConfig.selectedImages);

			String folderName = data.getStringExtra("folderName");
			if (folderName.length() > 8) {
				// A name longer than 8 characters keeps its first 9 characters plus "...". For
				// example, "Screenshots" becomes "Screensho...".
				folderName = folderName.substring(0, 9) + "...";
			}
			titleView.setText(folderName);
		}
	}
}
