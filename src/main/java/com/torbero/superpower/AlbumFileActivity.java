/*
 * Shows an "all images" row, with its count and cover taken from the launching intent, followed by
 * one row per image bucket from AlbumHelper. A tap opens AlbumChooseImagesActivity for that row
 * and passes on the images already chosen and the original-image flag. When that screen returns
 * OK, its chosen list goes on to UploadMaterialPicActivity2 and this screen finishes.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.ImageBucket;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumHelper;
import unnamed.ImageLoader2;

/**
 * 相册列表: 第一行是全部图片(latest_count 张, 封面 latest_first_img), 其后每个相册一行。选中后在
 * AlbumChooseImagesActivity 里选图(position 0 全部, n 第 n 个相册), 选好的图片交给图片发布页。
 */
public class AlbumFileActivity extends BaseActivity {
	private static final int REQUEST_CHOOSE = 1;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_file);
		AlbumHelper helper = AlbumHelper.getHelper();
		// The helper is initialised with the application context before the buckets are read from
		// it.
		helper.init(getApplicationContext());
		buckets = helper.getImagesBucketList(true);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new BaseAdapter() {
			// One more row than there are buckets, for the leading "all images" row.
			public int getCount() { return buckets.size() + 1; }
			public Object getItem(int position) { return position; }
			public long getItemId(int position) { return position; }

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_file, parent, false);
				}
				String name, cover = null;
				int count;
				if (position == 0) {
					name = "全部图片";
					count = getIntent().getIntExtra("latest_count", 0);
					cover = getIntent().getStringExtra("latest_first_img");
				} else {
					// Rows after the first are shifted by one: row 3 shows bucket index 2.
					ImageBucket bucket = buckets.get(position - 1);
					name = bucket.bucketName;
					count = bucket.count;
					// A bucket with no image list, or an empty one, leaves cover null.
					if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
						cover = bucket.imageList.get(0).getUrl_big();
					}
				}
				((TextView) view.findViewById(R.id.tv_name)).setText(name + "(" + count + ")");
				// The cover is loaded as a local file path.
				ImageLoader2.show(AlbumFileActivity.this, "file://" + cover, (ImageView) view.findViewById(R.id.iv_cover));
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumFileActivity.this, AlbumChooseImagesActivity.class);
				intent.putExtra("position", position);
				// The current selection is passed through unchanged, so images chosen earlier stay
				// chosen.
				intent.putExtra("imgs_choosed", getIntent().getSerializableExtra("imgs_choosed"));
				intent.putExtra("is_choose_original", getIntent().getBooleanExtra("is_choose_original", false));
				startActivityForResult(intent, REQUEST_CHOOSE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled choice, or one with no data, leaves this album list open.
		if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, UploadMaterialPicActivity2.class);
			intent.putExtra("tempSelectBitmap", (ArrayList<AlbumUploadImage>) data.getSerializableExtra("imgs_choosed"));
			startActivity(intent);
			// Finishing here means going back from the upload page does not return to the album
			// list.
			finish();
		}
	}
}
