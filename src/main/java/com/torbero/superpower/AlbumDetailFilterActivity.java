/*
 * Shows images full screen in a pager for filtering, and on save writes each image that the
 * adapter marks as filtered to storage. After each write, that image's entry in imageIds is
 * replaced with the new file path. bitmapCache is keyed by page index; saveFilteredImage writes
 * only indices that have a cached bitmap, and getCurrentPreparedBitmap exposes the same cache.
 * itemClick handles the back and save buttons. After saving, it either forwards the first image to
 * UploadMaterialPicActivity2 when launched from the camera, or returns the updated list as
 * select_list with RESULT_OK.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.adapter.AlbumDetailFilterAdapter;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.views.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import unnamed.LoadingDialog;
import unnamed.StorageUtils;
import unnamed.ImageCompressor;
import unnamed.ToastUtils;

public class AlbumDetailFilterActivity extends BaseNormalActivity {

    protected boolean isChanged;

    private HackyViewPager viewPager;
    private AlbumDetailFilterAdapter adapter;
    private Activity activity;
    private ArrayList<String> imageIds;
    private TextView positionText;
    private String activityId,title;

    private LoadingDialog loadingDialog;

    private boolean fromCamera = false;

    private int[] selectedFlags;
    /**
     * Bitmaps keyed by pager index; an index with no entry is skipped when saving.
     */
    private SparseArray<Bitmap> bitmapCache;
    private TextView countText;
    private int sdkVersion;
    private int currentPosition = 0;

    private int position = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("image_ids", imageIds);
        // Saves the page being viewed, so a recreated screen reopens where the user was.
        outState.putInt("position", currentPosition);
        outState.putBoolean("is_from_camera", fromCamera);
        outState.putString("activityId",activityId);
        outState.putString("title",title);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_album_detail_filter);
        activity = this;
        // Read once here so that saveFilteredImage can choose a storage location without querying
        // it again.
        sdkVersion = Build.VERSION.SDK_INT;

        // A fresh launch reads the intent, and recreation reads the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            imageIds = (ArrayList<String>) getIntent().getSerializableExtra("image_ids");
            position = getIntent().getIntExtra("position",0);
            fromCamera = getIntent().getBooleanExtra("is_from_camera",false);
            activityId = getIntent().getStringExtra("activityId");
            title = getIntent().getStringExtra("title");
        }else{
            imageIds = (ArrayList<String>) savedInstanceState.getSerializable("image_ids");
            position = savedInstanceState.getInt("position",0);
            fromCamera = savedInstanceState.getBoolean("is_from_camera",false);
            activityId = savedInstanceState.getString("activityId");
            title = savedInstanceState.getString("title");
        }
        // Views are built only after imageIds is known, because initView sizes its arrays from the
        // list.
        initView();
    }

    public void initView() {
        // imageIds must be non-null here, because its size is read before any null check.
        selectedFlags = new int[imageIds.size()];
        bitmapCache = new SparseArray<Bitmap>();
        loadingDialog = new LoadingDialog(this);

        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        adapter = new AlbumDetailFilterAdapter(activity);
        viewPager.setAdapter(adapter);
        adapter.setData(imageIds);
        // Data is set before setCurrentItem so that the index is within the page count.
        viewPager.setCurrentItem(position);
        currentPosition = position;

        positionText = (TextView) findViewById(R.id.vp_cur_position);
        if (imageIds != null && imageIds.size() > 0) {
            // For example, position 0 of 4 shows "1/4".
            positionText.setText((position + 1) + "/" + imageIds.size());
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int selectedPosition) {
                currentPosition = selectedPosition;

                positionText.setText((currentPosition + 1) + "/" + imageIds.size());
            }

        });
        if (imageIds != null && imageIds.size() != 0) {

            String s = imageIds.get(position);

        }
    }


    public void itemClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.filter_save:


                // Saving runs synchronously on the UI thread, so the dialog is shown and dismissed
                // around the loop.
                loadingDialog.show();
                int temp_lenth = adapter.getFilteredList().size();

                // Index i in the adapter's filtered list matches the same index in imageIds and
                // bitmapCache.
                for (int i = 0; i < temp_lenth; i++) {
                    if (adapter.getFilteredList().get(i)) {
                        saveFilteredImage(i);
                    }

                }
                loadingDialog.dismiss();
                Intent data = new Intent();
                // From the camera, only the first image is forwarded, used as both the big and the
                // small URL, together with activityId and title. Otherwise the whole updated list
                // goes back to the caller.
                if(fromCamera){
                    AlbumUploadImage album_img = new AlbumUploadImage();
                    album_img.setUrl_big(imageIds.get(0));
                    album_img.setUrl_small(imageIds.get(0));
                    ArrayList<AlbumUploadImage> tempSelectBitmap = new ArrayList<AlbumUploadImage>();
                    tempSelectBitmap.add(album_img);

                    data.putExtra("tempSelectBitmap", tempSelectBitmap);
                    data.putExtra("activityId",activityId);
                    data.putExtra("title",title);
                    data.setClass(activity, UploadMaterialPicActivity2.class);
                    startActivity(data);
                }else{
                    data.putExtra("select_list", imageIds);
                    setResult(Activity.RESULT_OK, data);
                }

                finish();
                break;
        }
    }

    private void saveFilteredImage(int position) {
        if (bitmapCache.get(position) != null) {
            String dir;
            // On API 14 and above, it saves to the default local directory; below that, it saves
            // to the app's internal files directory.
            if (sdkVersion >= 14) {
                dir = StorageUtils.getDefaultLocalDir("/superpower/mycapture/");
            } else {
                dir = (activity.getFilesDir().getPath().toString() + "/").trim();
            }

            if (dir == null) {
                ToastUtils.makeText(activity, "未检测到sd卡！", Toast.LENGTH_SHORT).show();
            } else {

                // The name comes from System.currentTimeMillis() with a .cache extension, even
                // though the content is written as JPEG.
                String path_img = dir + String.valueOf(System.currentTimeMillis()) + ".cache";
                File file_img = new File(path_img.trim());
                boolean re = StorageUtils.saveBitmapToLocal(bitmapCache.get(position), file_img, Bitmap.CompressFormat.JPEG);

                if (re) {
                    ImageCompressor.updateGallery(activity, path_img);
                    // Replacing the entry makes the returned list point at the filtered file
                    // instead of the original image.
                    imageIds.set(position, path_img);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null when no bitmap is cached for that index.
     */
    public Bitmap getCurrentPreparedBitmap(int position) {
        return bitmapCache.get(position);
    }

}
