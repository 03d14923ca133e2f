/*
 * Shows a full-width preview of one image file and returns result code 3 to the caller when
 * closed. onCreate takes the file path and an edit flag from the launching Intent, or from the
 * saved state after the activity is recreated, then builds the views, binds the clicks and starts
 * the Glide load. The edit flag only picks the title text. The back arrow, the confirm view and
 * the hardware back key all set result 3 and finish; only confirm attaches an empty Intent.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;

import com.bumptech.glide.Glide;
import unnamed.LoadingDialog;
import com.bumptech.glide.request.RequestListener;
import unnamed.ScreenUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

public class MagazinePreViewActivity extends BaseActivity{

    private Activity activity;

    private TextView sureView;
    private TextView titleView;

    private ImageView backView;
    private ImageView magazinePic;

    private LoadingDialog loadingDialog;
    private String path = "";
    private boolean isFromEdit = false;
    private Intent intent;

    /**
     * Read once in onCreate and used for both dimensions of the preview area.
     */
    private int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_preview);

        activity = this;
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        screenWidth = ScreenUtils.getScreenWidth(activity);

        // A null bundle means a fresh launch, so the Intent is read; on recreation the values
        // written by onSaveInstanceState are used.
        if (savedInstanceState == null){

            intent = getIntent();
            path = intent.getStringExtra("path");
            isFromEdit = intent.getBooleanExtra("is_from_edit",false);

        }else{
            path = savedInstanceState.getString("path");
            isFromEdit = savedInstanceState.getBoolean("is_from_edit",false);
        }

        initViews();

        bindListeners();

        loadImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the same keys as the Intent extras so both branches of onCreate read matching
        // names.
        outState.putString("path",path);
        outState.putBoolean("is_from_edit",isFromEdit);
        super.onSaveInstanceState(outState);
    }


    private void initViews(){
        sureView = (TextView)findViewById(R.id.magazine_sure);

        titleView = (TextView)findViewById(R.id.tv_title);
        backView = (ImageView)findViewById(R.id.img_back);
        magazinePic = (ImageView)findViewById(R.id.magazine_pic);

        if(isFromEdit){
            titleView.setText("编辑社团志");
        }else {
            titleView.setText("新建社团志");
        }

        RelativeLayout.LayoutParams image_pamas = (RelativeLayout.LayoutParams) magazinePic.getLayoutParams();
        image_pamas.width = screenWidth;
        // Height is half again the width, so on a 1080-pixel-wide screen the area becomes 1080 by
        // 1620.
        image_pamas.height = screenWidth*3/2;
    }
    private void bindListeners() {

        backView.setOnClickListener(clickListener);
        sureView.setOnClickListener(clickListener);
    }


    private void loadImage() {
        Glide.with(activity)
                .load("file://" + path)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Both callbacks return false, so Glide still applies its own failure or
                    // success handling after the dialog is dismissed.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingDialog.dismiss();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingDialog.dismiss();
                        return false;
                    }
                })
                .dontAnimate()
                .into(magazinePic);
    }


    /**
     * 全角转为半角
     */
    public static String ToDBC(String str) {
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Values outside the two handled ranges pass through unchanged.
            if (c[i] == 12288) { // 全角空格为12288，半角空格为32
                c[i] = (char) 32;
                continue;
            }
            // The bounds are exclusive, so only 65281 to 65374 shift; for example full-width 'Ａ'
            // (65313) minus 65248 gives 65, which is 'A'.
            if (c[i] > 65280 && c[i] < 65375) { // 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    setResult(3);
                    finish();
                    break;
                case R.id.magazine_sure:
                    Intent data = new Intent();
                    setResult(3, data);
                    finish();
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first press, so holding the key does not finish
        // twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(3);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
