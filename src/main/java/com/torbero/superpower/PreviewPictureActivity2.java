/*
 * Shows a full-screen, swipeable gallery of the Original items passed in, and can open and close
 * with a zoom from and back to the thumbnail rectangle it was launched from. onCreate reads the
 * list, start index and magazine flag from the intent or saved state, then builds views, listeners
 * and the pager in that order, because the later steps use the views found first. Outside magazine
 * mode, the SmoothImageView overlay covers the pager during the enter transform and again on exit,
 * and the pager appears only when the transform reports mode 1. Pages load through Glide, and the
 * page-change listener keeps currentOriginal in step with the pager for the original-size button
 * and the download button. Downloads are named by the MD5 of the image URL, and a save is skipped
 * when a file of that name already exists.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Original;
import com.torbero.sp.recycleviewpager.RecyclingPagerAdapter;
import com.torbero.sp.views.HackyViewPager;
import com.torbero.sp.views.SmoothImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import unnamed.LoadingDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import uk.co.senab.photoview.PhotoViewAttacher;
import unnamed.BitmapUtils;
import unnamed.StorageUtils;
import unnamed.ImageCompressor;
import unnamed.ToastUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

/**
 * Description 图片预览的activity
 */
public class PreviewPictureActivity2 extends BaseNormalActivity {
    /**
     * Keys inside the ANIM_DATA_KEY bundle that give the on-screen position and size of the
     * thumbnail the enter animation starts from.
     */
    public static final String INTENT_IMAGE_URL_KEY ="intent_image_url";
    public static final String INTENT_IMAGE_X_TAG_KEY ="INTENT_IMAGE_X_TAG";
    public static final String INTENT_IMAGE_Y_TAG_KEY ="INTENT_IMAGE_Y_TAG";

    public static final String INTENT_IMAGE_W_TAG_KEY ="INTENT_IMAGE_W_TAG";
    public static final String INTENT_IMAGE_H_TAG_KEY ="INTENT_IMAGE_H_TAG";


    /**
     * Intent extras; the originals, position and magazine keys are reused as saved-state keys in
     * onSaveInstanceState.
     */
    public static final String ORIGINALS_KEY ="originals";
    public static final String POSITION_KEY ="position";
    public static final String ANIM_DATA_KEY = "anim_data";
    public static final String IS_FROM_MAGAZINE_KEY = "is_from_magezine";

    /**
     * Overlay image that runs the enter and exit transforms in place of the pager; the page
     * listener reloads it with the current page's preview.
     */
    private SmoothImageView animImage;
    private LayoutInflater inflater;

    private HackyViewPager viewPager;
    private PhotoPagerAdapter adapter;
    private Activity activity;
    private Bundle animData;

    private LoadingDialog pictureHelper;

    private ArrayList<Original> originals;// 传入的集合
    private TextView originalButton;// 看原图
    private View downloadButton;// 下载
    /**
     * Thumbnail rectangle from the intent; the exit animation targets it, shifted by the grid
     * offset when the user has swiped away.
     */
    private int animX,animY,animWidth,animHeight;
    /**
     * position is the index shown first and is the reference cell for the exit offset; columns is
     * the grid width assumed for that offset.
     */
    private int position,columns;
    /**
     * The first back press plays the exit animation; any later press falls through to the default
     * finish.
     */
    private int backPressCount;
    private boolean fromMagazine;

    /**
     * Stays true until the enter transform completes, and while it is true page changes do not
     * show the original-size button.
     */
    private boolean isInitialTransform = true;

    private boolean pendingFlag;
    private boolean readyFlag;
    private boolean unusedFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView, which is why it
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        setContentView(R.layout.activity_preview_pictrue);
        if(savedInstanceState == null){
            // originals, position and fromMagazine are written in onSaveInstanceState and read
            // back in the branch below after a restore.
            originals  = getIntent().getParcelableArrayListExtra(ORIGINALS_KEY);
            position = getIntent().getIntExtra(POSITION_KEY,0);

            fromMagazine = getIntent().getBooleanExtra(IS_FROM_MAGAZINE_KEY,false);
        }else{
            originals = savedInstanceState.getParcelableArrayList(ORIGINALS_KEY);
            position = savedInstanceState.getInt(POSITION_KEY,0);

            fromMagazine = savedInstanceState.getBoolean(IS_FROM_MAGAZINE_KEY,false);
        }
        // A missing or empty list closes the screen without building views, so every later method
        // can index originals.
        if(originals == null || originals.size() <= 0){
            finish();
        }else{
            initViews();
            bindListeners();
            setupPager();

        }
    }

    private void setupPager() {
        // Grid width guess for the exit offset: more than 4 images means 3 columns, otherwise 2,
        // so 5 images give 3 and 4 give 2.
        if (originals.size() > 4) {
            columns = 3;
        } else {
            columns = 2;
        }
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(position);
        // Set directly because no page-selected event is reported when the start index is already
        // the pager's current item (index 0), and the click handler and transform listener read
        // this field.
        currentOriginal = originals.get(position);

        if(!fromMagazine){
            // The rectangle is always read from the launching intent, including after a restore,
            // while position may then be the restored page.
            animData = getIntent().getBundleExtra(ANIM_DATA_KEY);
            String pic_url = currentOriginal.getShow_pic();

            animWidth = animData.getInt(INTENT_IMAGE_W_TAG_KEY);
            animHeight = animData.getInt(INTENT_IMAGE_H_TAG_KEY);

            animX = animData.getInt(INTENT_IMAGE_X_TAG_KEY);
            animY = animData.getInt(INTENT_IMAGE_Y_TAG_KEY);

            startEnterAnimation(pic_url,animWidth,animHeight,animX,animY);
        }else{

            // Magazine mode has no transform, so the overlay is dropped and the pager controls are
            // shown at once.
            animImage.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            updateOriginalButton(currentOriginal);
            isInitialTransform = false;
        }

    }

    private void startEnterAnimation(String pic_url,int animWidth,int animHeight,int animX,int animY) {
        // The pager stays invisible so only the overlay is seen while it grows from the thumbnail
        // rectangle.
        viewPager.setVisibility(View.INVISIBLE);
        animImage.setOriginalInfo(animWidth, animHeight, animX, animY);
        animImage.transformIn();
        Glide.with(activity).load(pic_url).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(animImage);
        animImage.setOnTransformListener(new SmoothImageView.OnTransformListener() {
            @Override
            public void onTransformComplete(int mode) {
                // Mode 1 swaps the overlay for the pager and enables the controls; mode 2 closes
                // the activity once the shrink has ended.
                if (mode == 1) {
                    viewPager.setVisibility(View.VISIBLE);
                    animImage.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    isInitialTransform = false;
                    updateOriginalButton(currentOriginal);
                } else if (mode == 2) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Magazine mode skips the animation and finishes at once; otherwise the pager and buttons
        // are hidden so only the overlay is seen shrinking.
        if(backPressCount<1 &&!fromMagazine){
            backPressCount++;
            viewPager.setVisibility(View.GONE);
            originalButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            animImage.setVisibility(View.VISIBLE);

            playExitAnimation();
        }else{
            super.onBackPressed();
        }
    }
    private void playExitAnimation(){

        // When the user has swiped, the target moves by whole grid cells with 6dp gaps. Example:
        // columns 3, start 1 (row 0, col 1), current 5 (row 1, col 2) gives to_y = animHeight +
        // 6dp and to_x = animWidth + 6dp.
        if (position!= viewPager.getCurrentItem()) {
            int fromRow = position/ columns;
            int fromColumn = position% columns;
            int toRow = viewPager.getCurrentItem()/ columns;
            int toColumn = viewPager.getCurrentItem() % columns;

            int to_y = (toRow - fromRow) * animHeight + (toRow - fromRow) * ScreenUtils.dip2px(activity, 6.0F);
            int to_x = (toColumn - fromColumn) * animWidth + (toColumn - fromColumn) * ScreenUtils.dip2px(activity, 6.0F);
            animImage.setOriginalInfo(animWidth, animHeight, animX + to_x, animY + to_y);
        }

        animImage.transformOut();
    }
    private void initViews(){
        inflater = LayoutInflater.from(this);
        pictureHelper = new LoadingDialog(this);

        // These lookups must run before bindListeners and setupPager, which use the views straight
        // away.
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        animImage = (SmoothImageView) findViewById(R.id.smooth_image);
        originalButton = (TextView) findViewById(R.id.tv_original);
        downloadButton = findViewById(R.id.lay_download);
    }

    /**
     * Builds each gallery page from originals and forces all pages to rebind after
     * notifyDataSetChanged, so a change to showOriginal takes effect on the next bind.
     */
    class PhotoPagerAdapter extends RecyclingPagerAdapter {

        private int pendingRefreshCount = 0;



        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // A new page layout is inflated for each call and convertView is not used.
            View view1 = inflater.inflate(R.layout.item_picture_detail, null);
            final PhotoView imageView = (PhotoView) view1.findViewById(R.id.album_icon);
            final ProgressBar pb = (ProgressBar) view1.findViewById(R.id.progressBar);
            final Original original = originals.get(position);
            String url = original.getShow_pic();
            // Three cases: a GIF is loaded as an animation with a spinner until it succeeds or
            // fails; an original already fetched is loaded directly; otherwise the preview is
            // loaded, followed by the original when the user has asked for it.
            if(original.isGif()){
                pb.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(original.getShow_pic())
                        .asGif()
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GifDrawable> target, boolean b) {
                                pb.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable gifDrawable, String s, Target<GifDrawable> target, boolean b, boolean b2) {
                                pb.setVisibility(View.GONE);
                                return false;
                            }


                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate().into(imageView);


            }else if(original.isOriginalLoaded()){

                Glide.with(activity)
                        .load(original.getOriginal_pic())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate().into(imageView);
            }else{
                Glide.with(activity)
                        .load(original.getShow_pic())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate().into(imageView);

                if(original.isShowOriginal()){

                    // This second request targets the same PhotoView, so Glide replaces the
                    // preview request on it, and ImageLoadListener records whether the original
                    // arrived.
                    Glide.with(activity)
                            .load(original.getOriginal_pic())
                            .listener(new ImageLoadListener(original,pb))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate().into(imageView);
                }

            }


            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A tap closes like the back button: magazine mode finishes at once, otherwise
                    // the exit animation runs.
                    if(fromMagazine){
                        finish();
                    }else{
                        viewPager.setVisibility(View.GONE);
                        animImage.setVisibility(View.VISIBLE);
                        originalButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        playExitAnimation();
                    }

                }
            });
            return view1;
        }


        @Override
        public int getCount() {
            return originals == null ? 0 : originals.size();
        }


        @Override
        public void notifyDataSetChanged() {
            // Arms a countdown equal to the item count so that the getItemPosition calls during
            // this refresh report every live page as gone.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager destroy and rebuild the page through
            // getView. With 5 items and 3 live pages the counter goes 5 to 2, and the next
            // notifyDataSetChanged overwrites the rest.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }


    /**
     * Hides the button for a GIF, for an original already loaded, for a size of 0 or less, or for
     * an empty original URL.
     */
    private void updateOriginalButton(Original original) {
        boolean isShowOriginalView = true;
        if (original.isGif()) {
            isShowOriginalView = false;

        } else if (original.isOriginalLoaded() || original.getSize()<=0 || TextUtils.isEmpty(original.getOriginal_pic())) {
            isShowOriginalView = false;

        } else {
            // The label text is computed once and cached in the Original: size / 1024 with up to
            // two decimals, so a size of 2560 gives "2.5" and the label 原图(2.5)MB.
            if (TextUtils.isEmpty(original.getOriginalSize())) {
                DecimalFormat df = new DecimalFormat("#.##");
                float num = original.getSize() * 1.0f / 1024;
                String format = df.format(num);
                original.setOriginalSize(format);
            }
            // Small sizes round to "0" and hide the button; for example, 4 / 1024 is about 0.0039,
            // which formats as "0".
            if (original.getOriginalSize().equals("0")) {
                isShowOriginalView = false;
            }
        }
        if (isShowOriginalView) {
            originalButton.setText("原图" + "(" + original.getOriginalSize() + ")" + "MB");
            originalButton.setVisibility(View.VISIBLE);
        } else {
            originalButton.setVisibility(View.GONE);
        }

    }
    /**
     * Item on the page now shown. setupPager and onPageSelected set it, and the click, download
     * and transform handlers read it.
     */
    private Original currentOriginal;
    /**
     * 监听事件的绑定
     */
    private void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // The preview is reloaded into the overlay so that the exit animation shows the
                // page being viewed, not the first one.
                currentOriginal = originals.get(position);
                String pic_url= currentOriginal.getShow_pic();

                if(!fromMagazine) {
                    Glide.with(activity)
                            .load(pic_url)
                            .asBitmap()
                            .dontAnimate()
                            .into(animImage);
                }

                // While the enter transform runs, the button update is held back; the mode 1
                // handler performs it once the transform ends.
                if(!isInitialTransform) {
                    updateOriginalButton(currentOriginal);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        originalButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
    }
    // 看原图，下载图片，点击之后相应的事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_original:// 点击查看原图之后，隐藏加载原图的按钮
                    // Flagging the item and refreshing rebinds the pages, so getView issues the
                    // original-size request for it.
                    currentOriginal.setShowOriginal(true);
                    adapter.notifyDataSetChanged();
                    hideOriginalButton();
                    break;
                case R.id.lay_download:// 点击之后，如果本地有sd卡就保存到相册里。如果没有就提示
                    // A GIF is fetched again as raw bytes so it keeps its animation; any other
                    // image is saved from the bitmap shown on the page.
                    if (null != currentOriginal) {
                        if (currentOriginal.isGif()) {
                            String gif = currentOriginal.getShow_pic();
                            downloadGif(gif);
                        } else
                            saveCurrentPhoto();
                    } else {
                        saveCurrentPhoto();
                    }

                    break;
            }
        }
    };

    /**
     * 查看原图按钮的隐藏
     */
    protected void hideOriginalButton() {
        originalButton.setVisibility(View.GONE);
    }




    private void downloadGif(String url) {
        // Glide fetches the GIF bytes and reports them to this target, or reports a failure with a
        // toast.
        Glide.with(this).load(url).asGif().toBytes().into(new SimpleTarget<byte[]>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                ToastUtils.makeText(activity, "下载失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                // A null directory is treated as no external storage, and nothing is written.
                String dir = StorageUtils.getDefaultLocalDir("/superpower/mycapture/");
                if (dir == null)
                    ToastUtils.makeText(activity, "未检测到sd卡！", Toast.LENGTH_SHORT).show();
                else {

                    File file_dir = new File(dir);

                    String img_url = currentOriginal.getShow_pic();
                    // The file name comes from the original URL once the user has asked for the
                    // original, otherwise from the preview URL, so the same image saves under one
                    // stable name.
                    if (currentOriginal.isShowOriginal()) {
                        img_url = currentOriginal.getOriginal_pic();
                    }
                    String fileName = UrlUtils.getMD5Str(img_url) + ".gif";
                    String path_img = dir + fileName;

                    File file_img = new File(path_img);

                    // The path is compared with each entry in the directory; a match is reported
                    // as already downloaded and nothing is written.
                    boolean is_have = false;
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
                        ToastUtils.makeText(PreviewPictureActivity2.this, "已经下载过此gif图片！", Toast.LENGTH_SHORT).show();
                    } else {
                        //保存图片到sd卡文件
                        boolean isSuccess = BitmapUtils.saveGifToSDCard(bytes, path_img);
                        if (isSuccess) {
                            ToastUtils.makeText(PreviewPictureActivity2.this.activity, "图片保存至：/superpower/mycapture/", Toast.LENGTH_LONG).show();
                            ImageCompressor.updateGallery(PreviewPictureActivity2.this.activity, path_img);
                        } else
                            ToastUtils.makeText(PreviewPictureActivity2.this.activity, "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }


    /**
     *	获取当前显示的图片，没有则返回空
     */
    private Bitmap getCurrentBitmap() {
        Bitmap bitmap = null;
        PhotoView album_icon = (PhotoView) viewPager.findViewById(viewPager.getCurrentItem()).findViewById(R.id.album_icon);
        if (album_icon != null) {
            // The cast requires a GlideBitmapDrawable. GIF pages are sent to downloadGif by the
            // click handler and never reach here. The page view is looked up by an id equal to the
            // current item index.
            GlideBitmapDrawable bitmapDrawable = (GlideBitmapDrawable) album_icon.getDrawable();
            if (bitmapDrawable != null)
                bitmap = bitmapDrawable.getBitmap();
        }
        return bitmap;
    }


    /**
     * 下载图片，保存到本地相册
     */
    private void saveCurrentPhoto() {
        saveBitmap(getCurrentBitmap());
    }

    /**
     * 保存图片
     * @param bitmap 要保存的图片
     */
    protected void saveBitmap(Bitmap bitmap) {
        // appName is not used below.
        String appName = SuperPowerApplication.appName;

        String dir = StorageUtils.getDefaultLocalDir("/superpower/mycapture/");
        if (dir == null)
            ToastUtils.makeText(this, "未检测到sd卡！", Toast.LENGTH_SHORT).show();
        else {
            File file_dir = new File(dir);
            // Same naming rule as downloadGif, with a .jpg extension.
            String img_url = currentOriginal.getShow_pic();
            if (currentOriginal.isShowOriginal()) {
                img_url = currentOriginal.getOriginal_pic();
            }

            String fileName = UrlUtils.getMD5Str(img_url) + ".jpg";
            String path_img = dir + fileName;

            File file_img = new File(path_img);

            boolean is_have = false;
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
                ToastUtils.makeText(this, "已经下载过此图片！", Toast.LENGTH_SHORT).show();
            } else {
                // The bitmap is read again from the current page. A null result (no drawable yet)
                // writes nothing and shows no toast.
                bitmap = getCurrentBitmap();
                if(bitmap!=null) {
                    boolean re = StorageUtils.saveBitmapToLocal(bitmap, file_img, Bitmap.CompressFormat.JPEG);
                    if (re) {
                        ToastUtils.makeText(this, "图片保存至：/superpower/mycapture/", Toast.LENGTH_LONG).show();
                        ImageCompressor.updateGallery(this,path_img);

                    }
                    if (!re)
                        ToastUtils.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(ORIGINALS_KEY,originals);
        // The current page is stored, not the start index, so after a restore the pager reopens on
        // it and the exit offset is measured from there.
        outState.putInt(POSITION_KEY,viewPager.getCurrentItem());
        outState.putBoolean(IS_FROM_MAGAZINE_KEY,fromMagazine);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()){
            // Turns off the window transition when the activity closes, so that no system
            // animation plays after the custom exit.
            overridePendingTransition(0,0);
        }
    }

    /**
     * Tracks an original-size request; its state feeds back into getView and updateOriginalButton.
     */
    class ImageLoadListener implements RequestListener {
        private Original original;
        private ProgressBar progressBar;
        public ImageLoadListener(Original original,ProgressBar progressBar) {
            this.original = original;
            this.progressBar = progressBar;

            // The spinner appears as soon as the request is built in getView, and it is hidden by
            // whichever callback fires.
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onException(Exception e, Object o, Target target, boolean b) {
            this.progressBar.setVisibility(View.GONE);
            // On failure both flags are cleared, so the next rebind shows the preview and the
            // button can be offered again.
            original.setOriginalLoaded(false);
            original.setShowOriginal(false);
            return false;
        }

        @Override
        public boolean onResourceReady(Object o, Object o2, Target target, boolean b, boolean b2) {
            this.progressBar.setVisibility(View.GONE);
            // Marking the item loaded makes later rebinds load the original directly and keeps the
            // button hidden. Returning false lets Glide put the image into the view itself.
            original.setOriginalLoaded(true);
            return false;
        }
    }
}
