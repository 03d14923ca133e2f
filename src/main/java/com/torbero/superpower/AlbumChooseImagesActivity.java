/*
 * Shows a three-column grid of device images and lets the user tick up to maxSize of them. The
 * images come from AlbumHelper buckets, either all merged or a single bucket chosen by the
 * "position" extra. The selection lives in chosenImages, taken from the intent or the saved state.
 * It is matched to grid items by big-image path, which sets each item's selected flag and 1-based
 * order number. It also feeds a running size total that is shown while "original" is on. Commit
 * returns chosenImages and the original flag. Preview opens AlbumDetailActivity with the chosen
 * paths. Back opens AlbumFileActivity with the merged count and first image.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.ImageBucket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ScreenUtils;
import unnamed.ActivityStackManager;
import unnamed.AlbumHelper;
import unnamed.ImageLoader2;
import unnamed.ToastUtils;

/**
 * 相册 选择照片
 */
public class AlbumChooseImagesActivity extends BaseActivity {
	private GridView gridView;
	private ImageAdapter adapter;
	/**
	 * Holds the activity itself for use inside the anonymous listeners and the adapter.
	 */
	private Activity activity;
	private ArrayList<AlbumUploadImage> allImages;

	/** 已经选择的图片 数据model*/
	private ArrayList<AlbumUploadImage> chosenImages;
	/** 已经选择的图片 路径大图*/
	private ArrayList<String> chosenUrls;

	private TextView sizeText;
	private TextView emptyText;
	private ImageView originalImage;
	private AlbumHelper imageHelper;
	/**
	 * The default of 9 is replaced by the "max_size" extra or the saved value.
	 */
	private int maxSize = 9;
	/**
	 * Request code used when starting the preview screen.
	 */
	private int requestCode = 14;
	private String groupId;
	private boolean isOriginal = false;
	/**
	 * Running sum of each chosen image's getImg_size() divided by 1024, so sizes of 2048 and 1024
	 * give 3.000.
	 */
	private double totalSizeMb = 0;
	/**
	 * Makes setData add preselected sizes to totalSizeMb only on its first call. Later calls, for
	 * example after a deselection, would otherwise count them again.
	 */
	private boolean firstLoad = true; //初次加载
	private boolean fromUploadPage=false;;

	List<ImageBucket> imageBuckets = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		// Uses the same keys as the intent extras, so onCreate reads either source the same way.
		// totalSizeMb is not saved; after recreation firstLoad is true again, so setData rebuilds
		// it from the restored selection.
		outState.putBoolean("choose_finish_pre", fromUploadPage);
		outState.putInt("max_size",maxSize);
		outState.putString("group_id", groupId);
		outState.putBoolean("is_choose_original", isOriginal);
		outState.putSerializable("imgs_choosed", chosenImages);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_choose_image);

		activity = this;
		if (savedInstanceState == null) {
			maxSize = getIntent().getIntExtra("max_size", 9);
			groupId = getIntent().getStringExtra("group_id");
			isOriginal = getIntent().getBooleanExtra("is_choose_original", false);
			// This may be null when the caller passes no selection; ImageAdapter.setData replaces
			// null with an empty list.
			chosenImages = (ArrayList<AlbumUploadImage>) getIntent().getSerializableExtra("imgs_choosed");
			fromUploadPage = getIntent().getBooleanExtra("choose_finish_pre",false);
		}else {
			maxSize = savedInstanceState.getInt("max_size",9);
			groupId = savedInstanceState.getString("group_id");
			isOriginal = savedInstanceState.getBoolean("is_choose_original", false);
			chosenImages = (ArrayList<AlbumUploadImage>) savedInstanceState.getSerializable("imgs_choosed");
			fromUploadPage = savedInstanceState.getBoolean("choose_finish_pre", false);
		}

		sizeText = (TextView) findViewById(R.id.bt_img_size);
		emptyText = (TextView) findViewById(R.id.bt_img_empty);
		originalImage = (ImageView) findViewById(R.id.iv_original);

		originalImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOriginal) {
					originalImage.setImageResource(R.drawable.setting_off);
					isOriginal = false;
				}else {
					originalImage.setImageResource(R.drawable.setting_on);
					isOriginal = true;
				}
				updateOriginalView();
			}
		});

		gridView = (GridView) findViewById(R.id.gridView);
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opened from the upload page, that activity is also closed, looked up by
				// class name through the stack manager.
				if (fromUploadPage) {
					try {
						ActivityStackManager.getAppManager().finishActivity(Class.forName("com.torbero.superpower.UploadMaterialPicActivity2"));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				// The list is rebuilt from every bucket, whatever bucket is shown, so the count
				// and first image passed on cover the whole album.
				allImages.clear();
				for(int i=0;i<imageBuckets.size();i++){
					allImages.addAll(imageBuckets.get(i).imageList);
				}
				// After sorting, index 0 is the first image in AlbumUploadImage's compareTo order,
				// and it is sent as latest_first_img.
				Collections.sort(allImages);

				Intent intent = new Intent();
				intent.setClass(AlbumChooseImagesActivity.this, AlbumFileActivity.class);
				if(allImages!=null&&allImages.size()>0){
					intent.putExtra("latest_count",allImages.size());
					intent.putExtra("latest_first_img",allImages.get(0).getUrl_big());

				}
				startActivity(intent);
				finish();
			}
		});

		findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one image must be chosen before committing.
				if (chosenImages == null || chosenImages.size() == 0) {
					ToastUtils.makeText(AlbumChooseImagesActivity.this, "请选择图片！", 0).show();
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("imgs_choosed", chosenImages);
				intent.putExtra("is_choose_original", isOriginal);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// 预览
		findViewById(R.id.bt_pre_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chosenImages == null || chosenImages.size() == 0) {
					ToastUtils.makeText(activity, "请选择照片！！！", 0).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(activity, AlbumDetailActivity.class);
				// chosenUrls is rebuilt on every preview so it matches the current selection
				// order.
				if (chosenImages != null) {
					chosenUrls = new ArrayList<String>();
					for(int i=0;i<chosenImages.size();i++){
						chosenUrls.add(chosenImages.get(i).getUrl_big());
					}
				}
				intent.putExtra("flag", "1");
				intent.putExtra("is_from_local", true);
				intent.putExtra("image_ids", chosenUrls);
				startActivityForResult(intent, requestCode);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		loadImages();
	}

	/**
	 * 加载手机相册 中的图片
	 */
	private void loadImages(){
		imageHelper = AlbumHelper.getHelper();

		imageHelper.init(getApplicationContext());

		if (imageHelper != null) {
			imageBuckets = imageHelper.getImagesBucketList(true);
		} else {
			imageBuckets = new ArrayList<ImageBucket>();
		}

		allImages = new ArrayList<AlbumUploadImage>();

		// Position 0 means all buckets merged, and n means bucket n-1. For example, position 2
		// shows only imageBuckets.get(1).
		int position=getIntent().getIntExtra("position",0);

		if(position==0){
			for(int i=0;i<imageBuckets.size();i++){
				allImages.addAll(imageBuckets.get(i).imageList);
			}
		}else{
			allImages.addAll(imageBuckets.get(position-1).imageList);
		}

		//图片排序
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(allImages);

		adapter = new ImageAdapter(AlbumChooseImagesActivity.this);
		// Marks preselected images, numbers them, and computes their initial size total.
		adapter.setData(allImages);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				AlbumUploadImage img =  adapter.getData().get(position);

				if (img.isSelected()) { // 之前已经选择过了，做删除操作
					// The break is required: removing from chosenImages while a for-each loop
					// keeps iterating would throw ConcurrentModificationException.
					for (AlbumUploadImage item_choosed : chosenImages) {
						if (item_choosed.getUrl_big().equals(img.getUrl_big())) {
							chosenImages.remove(item_choosed);//数组移除该元素
							break;
						}
					}

					// Subtracts the image's share. When nothing is left, the total is forced to 0
					// so no rounding remainder is shown.
					if (chosenImages != null && chosenImages.size() > 0) {
						totalSizeMb = totalSizeMb - img.getImg_size() * 1.0 / 1024;
						sizeText.setText("(" + String.format("%.3f",totalSizeMb) + "MB)");
					} else {
						totalSizeMb = 0;
						sizeText.setText("(0MB)");
					}
					view.findViewById(R.id.layout_select).setVisibility(View.GONE);
					// Reruns matching, so the remaining selections are renumbered: removing #1 of
					// three makes #2 and #3 become #1 and #2. The grid is then redrawn. Sizes are
					// not re-added because firstLoad is already false.
					adapter.setData(allImages);
				} else { // 之前没有选择过，做添加操作
					// With maxSize 9 and nine images chosen, the tenth tap is refused with a
					// toast.
					if(chosenImages.size() >= maxSize){
						Toast.makeText(AlbumChooseImagesActivity.this, "最多只能选" + maxSize + "张", Toast.LENGTH_SHORT).show();
						img.setSelected(false);
						return;
					}
					chosenImages.add(img);
					// Renumbers every grid item before the tapped cell is updated directly below.
					refreshSelection();
					view.findViewById(R.id.layout_select).setVisibility(View.VISIBLE);
					TextView choose_num = (TextView) view.findViewById(R.id.choose_num);
					// The new image was appended, so its number equals the list size.
					choose_num.setText("" + chosenImages.size());
					totalSizeMb =totalSizeMb+ img.getImg_size() * 1.0 / 1024;
					sizeText.setText("(" + String.format("%.3f",totalSizeMb) + "MB)");
				}
			}

		});

		// Puts the size label, empty label and toggle icon in step with the initial isOriginal and
		// the preselected total.
		updateOriginalView();
		updateSizeText();

	}

	/**
	 * 添加后 得到最新的数字
	 */
	private void refreshSelection() {
		// For each grid image, scans chosenImages by big path. A match gets its 1-based index
		// there, so the third chosen image shows 3. This costs grid size times selection size.
		for (int i = 0; i < allImages.size(); i++) {
			AlbumUploadImage item = allImages.get(i);
			item.setSelected(false);

			for (int j = 0; j < chosenImages.size(); j++) {
				AlbumUploadImage item_choosed = chosenImages.get(j);
				if (item_choosed.getUrl_big().equals(item.getUrl_big())) {
					item.setSelected(true);
					item.setSelect_num(j + 1);
					break;
				}
			}
		}
	}

	/**
	 * 根据是否选择原图 切换显示
	 */
	private void updateOriginalView() {
		if (isOriginal) {
			sizeText.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			originalImage.setImageResource(R.drawable.setting_on);
		} else {
			sizeText.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			originalImage.setImageResource(R.drawable.setting_off);
		}
	}

	private void updateSizeText() {
		// A null or empty selection shows 0MB, whatever value totalSizeMb holds.
		if (chosenImages == null || chosenImages.size() == 0) {
			sizeText.setText("(" + "0MB)");
		} else {
			sizeText.setText("(" + String.format("%.3f",totalSizeMb) + "MB)");
		}
	}


	class ImageAdapter extends BaseAdapter {

		private List<AlbumUploadImage> images;
		private LayoutInflater inflater;
		private int columnWidth;

		public ImageAdapter(Activity context) {
			this.inflater = LayoutInflater.from(context);
			// A third of the screen width, applied to both sides of the thumbnail to make square
			// cells.
			this.columnWidth = ScreenUtils.getScreenWidth(context) / 3;
		}

		public void setData(List<AlbumUploadImage> list_img){
			this.images = list_img;
			for(int i=0;i<list_img.size();i++){
				AlbumUploadImage item=list_img.get(i);
				item.setSelected(false);
				// Turns a null selection into an empty list, so later add and size calls on
				// chosenImages have a list to work on.
				if(chosenImages==null){
					chosenImages=new ArrayList<AlbumUploadImage>();
				}
				for(int j=0;j<chosenImages.size();j++){
					AlbumUploadImage item_choosed=chosenImages.get(j);
					if(item_choosed.getUrl_big().equals(item.getUrl_big())){
						item.setSelected(true);

						item.setSelect_num(j+1);
						// Copies the scanned size onto the chosen entry, so entries from the
						// intent carry the same size the total is built from.
						item_choosed.setImg_size(item.getImg_size());
						if (firstLoad) {
							totalSizeMb += item.getImg_size()*1.0/1024;
						}
						break;
					}
				}
			}
			firstLoad = false;
			notifyDataSetChanged();
		}

		public List<AlbumUploadImage> getData(){
			return this.images;
		}

		@Override
		public int getCount() {
			// Null data is reported as an empty grid.
			return this.images == null ? 0 : this.images.size();
		}

		@Override
		public Object getItem(int position) {
			return this.images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates and caches the child views only for a new cell; recycled cells reuse their
			// holder from the tag.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.album_image, null);
				holder = new ViewHolder();
				holder.gifFlag = (ImageView) convertView.findViewById(R.id.iv_gif_falg);
				holder.thumb = (ImageView) convertView.findViewById(R.id.img);
				holder.selectLayout = convertView.findViewById(R.id.layout_select);
				holder.chooseNum = (TextView) convertView.findViewById(R.id.choose_num);

				// Set the size of image
				ViewGroup.LayoutParams params = holder.thumb.getLayoutParams();
				params.width = this.columnWidth;
				params.height = this.columnWidth;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AlbumUploadImage img = this.images.get(position);

			// Falls back to the big image when the small path is null or its file is missing.
			String path = img.getUrl_small();
			if (path == null || !new File(path).exists()) {
				path = img.getUrl_big();
			}

			// Resets the placeholder and GIF badge first, because a recycled cell may still show
			// the previous image.
			holder.thumb.setImageResource(R.drawable.item_default);
			holder.gifFlag.setVisibility(View.GONE);
			holder.thumb.setBackgroundColor(Color.parseColor("#19000000"));

			// GIFs are detected by a case-sensitive ".gif" suffix and get a badge and a
			// still-bitmap load.
			if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
				holder.gifFlag.setVisibility(View.VISIBLE);
				ImageLoader2.showWithGifAsBitmap(activity, "file://" + path, holder.thumb);
			} else {
				ImageLoader2.showWithCenterCrop(activity, "file://" + path, holder.thumb);
			}
			holder.selectLayout.setVisibility(img.isSelected() ? View.VISIBLE : View.GONE);

			// The number is set even when the overlay is hidden, so it is correct whenever the
			// overlay appears.
			holder.chooseNum.setText("" + img.getSelect_num());
			
			return convertView;
		}

		class ViewHolder {
			ImageView thumb;
			ImageView gifFlag;
			View selectLayout;
			TextView chooseNum;
		}
	}

	/**
	 * Toasts the file's available() byte count divided by 1024 next to the passed size.
	 */
	private void showFileSize(String path,int size){
		File dF = new File(path);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(dF);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		int fileLen;
		try {
			fileLen = fis.available();
			fileLen=fileLen/1024;
			ToastUtils.showShortToast(activity,"fileLen:"+fileLen+"  图片："+size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the upload page just as the back button does, but only finishes instead of
		// opening AlbumFileActivity. The key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromUploadPage) {
				try {
					ActivityStackManager.getAppManager().finishActivity(Class.forName("com.torbero.superpower.UploadMaterialPicActivity2"));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
