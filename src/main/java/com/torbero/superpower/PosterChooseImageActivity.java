/*
 * Shows every image from the albums that AlbumHelper reports in a three-column grid, and returns
 * the tapped image to the caller as a media content URI. onCreate finds the grid and calls
 * loadImages. loadImages joins all buckets into one sorted list, hands it to ImageAdapter, and
 * sets the grid's click listener. That listener reads the same list back through adapter.getData,
 * turns the image's big-file path into a URI with getMediaUriByPath, and finishes with RESULT_OK.
 * The back button finishes without calling setResult.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.ImageBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AlbumHelper;
import unnamed.ImageLoader2;
import unnamed.ScreenUtils;

public class PosterChooseImageActivity extends BaseActivity {
    /**
     * Kept so that ImageAdapter.getView has an Activity to pass to the image loader; it is set in
     * onCreate before the adapter is created.
     */
    private Activity activity;

    private GridView gridView;

    private ArrayList<AlbumUploadImage> imageList;
    private ImageAdapter adapter;
    private AlbumUploadImage selectedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_choose_image);
        activity = this;
        gridView = (GridView) findViewById(R.id.gridView);
        // Must run after gridView is found, because loadImages sets the adapter and listener on
        // it.
        loadImages();

    }

    private void loadImages() {
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        List<ImageBucket> contentList;
        if (helper != null) {
            // Each returned bucket carries its own imageList; the loop below concatenates them in
            // bucket order before sorting.
            contentList = helper.getImagesBucketList(true);
        } else {
            contentList = new ArrayList<ImageBucket>();
        }

        imageList = new ArrayList<AlbumUploadImage>();

        for (int i = 0; i < contentList.size(); i++) {
            imageList.addAll(contentList.get(i).imageList);
        }

        // Sorts by AlbumUploadImage's own compareTo, so the grid order follows that ordering
        // rather than the bucket order.
        Collections.sort(imageList);
        adapter = new ImageAdapter(this);
        adapter.setData(imageList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the adapter's list, since the adapter shows
                // that list unfiltered and getItemId is the position itself.
                AlbumUploadImage img = adapter.getData().get(position);
                if (img != null) {
                    // If no MediaStore row has a DATA value equal to this path, uri is null and
                    // the result intent carries no data.
                    Uri uri = getMediaUriByPath(img.getUrl_big());
                    Intent data = new Intent();
                    data.setData(uri);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 根据路径得到URI
     */

    private Uri getMediaUriByPath(String path) {
        Uri mUri = Uri.parse("content://media/external/images/media");
        Uri mImageUri = null;

        // Reads every external image row, sorted by bucket display name, and compares each row's
        // DATA file path exactly with path; the loop stops at the first match.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            if (path.equals(data)) {
                int ringtoneID = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                mImageUri = Uri.withAppendedPath(mUri, "" + ringtoneID);
                break;
            }

            cursor.moveToNext();
        }

        return mImageUri;
    }


    /**
     * Sizes cells as squares one third of the screen wide, and reuses row views by storing a
     * GridViewHolder in each view's tag.
     */
    class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AlbumUploadImage> data;
        private int columnWidth;


        public ImageAdapter(Activity context) {
            inflater = LayoutInflater.from(context);
            // Integer division drops the remainder; for example, a 1080 px wide screen gives 360
            // px cells.
            columnWidth = ScreenUtils.getScreenWidth(context) / 3;
        }

        public void setData(List<AlbumUploadImage> list_img) {
            data = list_img;
            notifyDataSetChanged();
        }

        public List<AlbumUploadImage> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;

            // Only newly inflated views are sized and given a holder; recycled views already carry
            // both from their first bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.album_image, null);
                holder = new GridViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.selectLayout = convertView.findViewById(R.id.layout_select);
                holder.numText = (TextView) convertView.findViewById(R.id.choose_num);
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.width = columnWidth;
                params.height = columnWidth;
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            AlbumUploadImage img = data.get(position);

            // Prefers the small image and falls back to the big path when the small path is null
            // or its file does not exist on disk.
            String path = img.getUrl_small();

            if (path == null || !new File(path).exists()) {
                path = img.getUrl_big();
            }

            holder.image.setBackgroundColor(Color.parseColor("#19000000"));// 背景色为半透明黑色
            ImageLoader2.showWithGifAsBitmap(activity, "file://" + path, holder.image);

            // The selection overlay and its number are set on every bind, because a recycled view
            // still shows the state of the image it last displayed.
            holder.selectLayout.setVisibility(img.isSelected() ? View.VISIBLE : View.GONE);

            holder.numText.setText(img.getSelect_num() + "");

            return convertView;
        }

        class GridViewHolder {
            ImageView image;
            View selectLayout;
            TextView numText;
        }
    }
}
