/*
 * Previews a list of image entries passed in as a parcelable extra and finishes at once if that
 * list is missing or empty. On each page change, updateOriginalView decides whether to show a
 * button offering the entry's original picture with its size. Tapping it flags the entry and makes
 * the adapter rebind. Download saves the displayed bitmap, named by a hash of whichever URL is in
 * use, preview or original. The list is put into the saved state, so the flags and cached sizes
 * written onto its entries go with it.
 */
package com.torbero.superpower;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.torbero.sp.adapter.AlbumDetailAdapter2;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Original;
import com.torbero.sp.views.HackyViewPager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.FileUtils;
import unnamed.ImageCompressor;
import unnamed.LoadingDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class ContentDetailPic2 extends BaseNormalActivity {

    private HackyViewPager viewPager;
    private AlbumDetailAdapter2 adapter;
    private LoadingDialog loadingDialog;
    private int position;
    /**
     * Entries are changed in place (cached size, show-original flag) and later saved as they are.
     */
    private ArrayList<Original> originals;
    private Original currentOriginal;
    private TextView originalView;
    /**
     * Recomputed from scratch by every updateOriginalView call.
     */
    private boolean showOriginalView = true;
    public static final String ORIGINALS_KEY = "originals";

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_original:
                    showOriginal();
                    break;
                case R.id.lay_download:
                    downloadPic();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pictrue);
        if (savedInstanceState == null) {
            originals = getIntent().getParcelableArrayListExtra(ORIGINALS_KEY);
            position = getIntent().getIntExtra("position",0);

        } else {
            originals = savedInstanceState.getParcelableArrayList(ORIGINALS_KEY);
            position = savedInstanceState.getInt("position",0);
        }

        // Without entries there is nothing to page through, so the activity closes before any view
        // setup.
        if(originals != null && originals.size()>0){
            initViews();
            initListeners();
            initAdapter();
        }else{
            finish();
        }
    }
    /**
     * Runs after initListeners, so setCurrentItem to a non-zero position triggers onPageSelected
     * and refreshes the button for that entry.
     */
    private void initAdapter(){
        adapter = new AlbumDetailAdapter2(ContentDetailPic2.this,false,false);
        viewPager.setAdapter(adapter);
        adapter.setData(originals);
        viewPager.setCurrentItem(position);
    }

    private void initViews(){
        loadingDialog = new LoadingDialog(this);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        originalView = (TextView) findViewById(R.id.tv_original);
        // Starts from entry 0; when the start position differs, the page-change listener replaces
        // it as soon as the adapter moves there.
        currentOriginal = originals.get(0);
        updateOriginalView(currentOriginal);
    }

    /**
     * The button shows only when the original is not yet displayed, the size is positive and the
     * original URL is non-empty. The size is divided by 1024 and formatted with up to two
     * decimals, then cached on the entry: 2560 gives "2.5", while 3 gives about 0.0029, which
     * formats to "0" and hides the button.
     */
    private void updateOriginalView(Original original){
        //判断原图大小
        showOriginalView = true;
        if(!original.isShowOriginal() && original.getSize()>0 && !TextUtils.isEmpty(original.getOriginal_pic())){
            //浏览原图按钮尚未显示，且存在原始图片

            if(TextUtils.isEmpty(original.getOriginalSize())){
                //原图未计算大小，进行计算
                DecimalFormat df = new DecimalFormat( "#.##");
                double num = original.getSize() * 1.0f / 1024;
                String format = df.format(num);
                original.setOriginalSize(format);
            }
            if (original.getOriginalSize().equals("0")) {
                showOriginalView = false;
            }
        }else{
            showOriginalView = false;
        }

        if(showOriginalView){
            originalView.setText("\u539f\u56fe("+original.getOriginalSize()+")MB");
            originalView.setVisibility(View.VISIBLE);
        }else{
            originalView.setVisibility(View.GONE);
        }

    }

    private void initListeners(){
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentOriginal = originals.get(position);
                // The button is refreshed only above SDK 14; on older versions it keeps the state
                // from the previous page.
                if(Build.VERSION.SDK_INT > 14) {
                    updateOriginalView(currentOriginal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        originalView.setOnClickListener(clickListener);
        findViewById(R.id.lay_download).setOnClickListener(clickListener);

    }

    /**
     * Hides the button, marks the current entry, and has the adapter rebind its pages so they can
     * read the new flag.
     */
    protected void showOriginal(){
        originalView.setVisibility(View.GONE);
        currentOriginal.setShowOriginal(true);
        adapter.notifyDataSetChanged();
    }


    /**
     * Finds the page view whose id equals the current index and reads its drawable; the cast
     * requires the drawable to be Glide's bitmap drawable. Returns null when there is no view or
     * no drawable.
     */
    private Bitmap getCurrentBitmap(){
        PhotoView album_icon = (PhotoView) viewPager.findViewById(viewPager.getCurrentItem()).findViewById(R.id.album_icon);
        Bitmap bitmap = null;
        if (album_icon != null) {
            GlideBitmapDrawable bd = (GlideBitmapDrawable) album_icon.getDrawable();
            if(bd != null){
                bitmap = bd.getBitmap();
            }
        }
        return bitmap;
    }

    private void downloadPic(){
        saveBitmap(getCurrentBitmap());
    }

    /**
     * 保存图片至本地
     */

    protected void saveBitmap(Bitmap sourceBitmap) {

        String appName = SuperPowerApplication.appName;
        String dir = FileUtils.getDefaultLocalDir("/superpower/mycapture/");
        if (dir == null) {
            ToastUtils.makeText(this, "\u672a\u68c0\u6d4b\u5230sd\u5361\uff01", Toast.LENGTH_SHORT).show();
        } else {

            File file_dir = new File(dir);

            // The name follows the URL actually in use, so the preview and the original of one
            // entry are saved as different files.
            String img_url = currentOriginal.getShow_pic();

            if(currentOriginal.isShowOriginal()){
                img_url = currentOriginal.getOriginal_pic();
            }

            String fileName = UrlUtils.getMD5Str(img_url) + ".jpg";
            String path_img = dir + fileName;
            File file_img = new File(path_img);
            boolean is_have = false;
            // A missing or unreadable directory gives null here and is treated as not yet
            // downloaded.
            File[] listFiles = file_dir.listFiles();
            if(listFiles != null && listFiles.length>0){
                for(int i=0; i < listFiles.length ; i++){
                    if(listFiles[i].equals(file_img)){
                        is_have = true;
                        break;
                    }
                }
            }

            if(is_have){
                ToastUtils.makeText(this, "\u5df2\u7ecf\u4e0b\u8f7d\u8fc7\u6b64\u56fe\u7247\uff01", Toast.LENGTH_SHORT).show();
            }else{
                // The saved pixels are the bitmap currently displayed; a null bitmap ends the
                // action without a toast.
                Bitmap bitmap = getCurrentBitmap();
                if(bitmap!=null){

                    boolean re = FileUtils.saveBitmapToLocal(bitmap, file_img, Bitmap.CompressFormat.JPEG);
                    if (re) {
                        ToastUtils.makeText(this, "\u56fe\u7247\u4fdd\u5b58\u81f3\uff1a/superpower/mycapture/", Toast.LENGTH_LONG).show();
                        ImageCompressor.updateGallery(this,path_img);
                    }
                    if (!re) {
                        ToastUtils.makeText(this, "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the whole list, so the flags and cached sizes set on its entries survive
        // recreation.
        outState.putParcelableArrayList(ORIGINALS_KEY, originals);
        super.onSaveInstanceState(outState);
    }
}
