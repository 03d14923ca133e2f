/*
 * Shows one item fetched by id, either as a titled text or as a swipeable pager of images,
 * depending on the "type" field of the server response. The id and page position come from the
 * intent on a fresh start or from the saved bundle after recreation. onPageSelected keeps position
 * up to date and onSaveInstanceState stores it, so a recreated screen reopens on the same page.
 * The download action saves the bitmap the pager is currently displaying, named by a hash of its
 * URL, and does nothing more when that file already exists. picUrls is filled only after an
 * image-type response, so download before that shows a toast instead.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import com.torbero.sp.adapter.AlbumDetailAdapter;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.views.HackyViewPager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageCompressor;
import unnamed.LoadingDialog;
import android.animation.ObjectAnimator;
import unnamed.ApiUrls;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

/**
 * 根据type展示不同的内容 ：type=1时候为千字文 、type=2时候为组图
 */

public class ContentDetailPic extends BaseNormalActivity {

    /**
     * Gets an adapter only when the response type is "2"; for text content it is never populated.
     */
    private HackyViewPager viewPager;
    private AlbumDetailAdapter adapter;
    private LoadingDialog loadingDialog;
    private TextView titleView,contentView;
    private View textLayout,picLayout;
    private View bottomLayout;
    private TextView pageNumView;
    private List<String> picUrls;

    /**
     * contentType starts at "1" and is replaced by the response's "type"; a value other than "1"
     * or "2" leaves both layouts as the layout file inflated them.
     */
    private String id,contentType = "1";
    /**
     * Index of the shown image: read from the intent or bundle, applied once the images load, then
     * rewritten on every page change.
     */
    private int position;

    /**
     * One listener for several views, dispatching on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_pic:
                    showBottomToggle();
                    break;
                case R.id.iv_download:
                    downloadPic();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the window is already full screen when the layout is
        // inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_content_detail_pic);
        // A null bundle means a fresh launch, so values come from the intent; otherwise they come
        // from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            id = getIntent().getStringExtra("id");
            position = getIntent().getIntExtra("position",0);

        } else {
            id = savedInstanceState.getString("id");
            position = savedInstanceState.getInt("position",0);
        }

        // Order matters: views must be looked up before listeners attach to them, and before
        // loadData's callback writes into them.
        initViews();
        initListeners();
        loadData();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        textLayout = findViewById(R.id.layout_txt);
        picLayout = findViewById(R.id.layout_pic);
        // The bottom bar is searched inside picLayout, so it belongs to the image mode only.
        bottomLayout = picLayout.findViewById(R.id.lay_bottom);
        pageNumView = (TextView) findViewById(R.id.tv_page_num);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    private void initListeners(){
        bottomLayout.findViewById(R.id.iv_download).setOnClickListener(clickListener);
        // Keeps position in sync with the visible page and shows a 1-based counter: index 2 of 5
        // images reads "3/5".
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                position = i;
                pageNumView.setText((i+1)+"/"+picUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Starts true because the bar begins on screen; showBottomToggle flips it on every call.
     */
    private boolean bottomVisible = true;
    /**
     * 动画切换底部栏的显示与隐藏
     */
    @SuppressLint("NewApi")
    public void showBottomToggle() {
        if (bottomVisible) {
            // Slides the bar 60dp down over 200 ms; the other branch animates it back to
            // translation 0.
            ObjectAnimator.ofFloat(bottomLayout, "translationY", ScreenUtils.dip2px(this, 60)).setDuration(200).start();
            bottomVisible = false;
        } else {
            ObjectAnimator.ofFloat(bottomLayout, "translationY", ScreenUtils.dip2px(this, 0)).setDuration(200).start();
            bottomVisible = true;
        }
    }

    /**
     * Looks up the page view whose id equals the current index, so it depends on each page view
     * having its position as its id. It then reads that page's PhotoView drawable as a
     * BitmapDrawable, and returns null when there is no view or no drawable.
     */
    private Bitmap getCurrentBitmap(){
        PhotoView album_icon = (PhotoView) viewPager.findViewById(viewPager.getCurrentItem()).findViewById(R.id.album_icon);
        Bitmap bitmap = null;
        if (album_icon != null) {
            BitmapDrawable bd = (BitmapDrawable) album_icon.getDrawable();
            if(bd != null){
                bitmap = bd.getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * The file name is the MD5 of the current image URL plus ".jpg", so the same image always maps
     * to the same file and a repeat download is detected.
     */
    private void downloadPic(){
        String appName = SuperPowerApplication.appName;
        String dir = FileUtils.getDefaultLocalDir("/superpower/mycapture/");
        // A null directory means no local storage is available; a toast is shown and nothing is
        // written.
        if (dir == null) {
            ToastUtils.makeText(this,"\u672a\u68c0\u6d4b\u5230sd\u5361\uff01", Toast.LENGTH_SHORT).show();
        } else {

            File file_dir = new File(dir);
            // Without an image list, for example for text content or before the response arrives,
            // there is no URL to name the file by.
            if (picUrls == null || picUrls.size() == 0) {
                ToastUtils.makeText(this,"\u56fe\u7247\u4e0d\u5b58\u5728\uff01", Toast.LENGTH_LONG).show();
            } else {
                String fileName = UrlUtils.getMD5Str(picUrls.get(viewPager.getCurrentItem())) + ".jpg";
                String path_img = dir + fileName;
                File file_img = new File(path_img);
                boolean is_have = false;
                // listFiles returns null when the directory is missing or unreadable; that case
                // counts as not yet downloaded.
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
                    ToastUtils.makeText(this,"\u5df2\u7ecf\u4e0b\u8f7d\u8fc7\u6b64\u56fe\u7247\uff01", Toast.LENGTH_SHORT).show();
                } else {
                    // Saves the bitmap already on screen instead of downloading the URL again; a
                    // null bitmap ends the action silently.
                    Bitmap bitmap = getCurrentBitmap();
                    if (bitmap != null) {
                        boolean re = FileUtils.saveBitmapToLocal(bitmap, file_img, Bitmap.CompressFormat.JPEG);
                        if (re) {
                            ToastUtils.makeText(this,"\u56fe\u7247\u4fdd\u5b58\u81f3\uff1a/superpower/mycapture/", Toast.LENGTH_LONG).show();
                            // After a successful save, the gallery is told about the new path so
                            // the image appears there.
                            ImageCompressor.updateGallery(this, path_img);
                        }
                        if (!re) {
                            ToastUtils.makeText(this,"\u56fe\u7247\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the same two keys that onCreate reads back from the bundle.
        outState.putString("id", id);
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a signed request: the base URL, the encoded id and the sensor parameters come first,
     * then a sign computed over everything appended so far. Any parameter added after the sign is
     * not covered by it.
     */
    private void loadData() {
        // Without a connection only a toast is shown; no dialog opens and both layouts stay as
        // inflated.
        if (!NetworkUtils.dataConnected(this)) {
            ToastUtils.makeText(this,"\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff01", Toast.LENGTH_LONG).show();
        }else{
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.USER_TRENDS_URL;

            temp_url += "&id=" + UrlUtils.encodeParams(id);
            temp_url += UrlUtils.getSensorData(ContentDetailPic.this);
            try {
                String sign = "";
                sign = UrlUtils.processEncodeUrl(temp_url);
                temp_url += "&sign=" + UrlUtils.encodeParams(sign);

            } catch (UnsupportedEncodingException e1) {
                loadingDialog.dismiss();
                e1.printStackTrace();
            }
            asyncHttp.get(temp_url,new TextResponseHandler() {
                // A "flag" of "0" is treated as an error: the server's "msg" is toasted and the
                // screen closes. Every other path, including an empty body or a JSON error, also
                // dismisses the dialog.
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);
                    try {
                        if (arg0 != null && !"".equals(arg0)) {
                            JSONObject json = new JSONObject(arg0);
                            if (json.optString("flag").equals("0")) {
                                ToastUtils.makeText(ContentDetailPic.this,json.optString("msg"), Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                                finish();
                            } else {
                                contentType =  json.optString("type");

                                // Text mode shows the title and the content, with the content
                                // indented by four leading spaces.
                                if(contentType.equals("1")){
                                    textLayout.setVisibility(View.VISIBLE);
                                    picLayout.setVisibility(View.GONE);

                                    titleView.setText(json.optString("title"));
                                    contentView.setText("    " + json.optString("content"));

                                }else if(contentType.equals("2")){
                                    textLayout.setVisibility(View.GONE);
                                    picLayout.setVisibility(View.VISIBLE);
                                    // Image mode rebuilds the URL list from "pics" and first
                                    // labels it "1/N", for example "1/4". setCurrentItem then
                                    // moves to the restored position; when that is not 0, the
                                    // page-change listener fires and corrects the label.
                                    picUrls  = new ArrayList<>();
                                    JSONArray json_pics = json.optJSONArray("pics");
                                    for(int i = 0 ; i < json_pics.length() ; i ++){
                                        picUrls.add(json_pics.optString(i));
                                    }
                                    pageNumView.setText("1/"+picUrls.size());
                                    adapter = new AlbumDetailAdapter(ContentDetailPic.this,false,false);
                                    viewPager.setAdapter(adapter);
                                    adapter.setData(picUrls);
                                    viewPager.setCurrentItem(position);
                                }

                                loadingDialog.dismiss();
                            }
                        } else {
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();

                        e.printStackTrace();
                    }
                }
            });
        }

    }
}
