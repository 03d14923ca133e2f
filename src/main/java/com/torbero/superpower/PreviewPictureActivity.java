/*
 * Full-screen pager that previews a list of ImageInfo pictures passed in the intent. It plays an
 * enter and exit animation from the tapped thumbnail, saves pictures to local storage, loads the
 * full-size image on demand, and shows user-placed danmu pinned at relative positions on each
 * picture. onCreate reads the list and flags, then runs initViews, setListeners and setupViewPager
 * in that order, because the later two use views found by initViews. The fields currentImage,
 * inTransition and the thumbnail bounds are shared between the pager callbacks, the
 * SmoothImageView transition and the download handlers. PictureAdapter builds each page, sizes it
 * through resizeImageView or resizeWebView, fetches that picture's danmu and sends new ones
 * through postDanmu.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.recycleviewpager.RecyclingPagerAdapter;
import com.torbero.sp.views.HackyViewPager;
import com.torbero.sp.views.SmoothImageView;
import com.torbero.sp.views.danmu.DanmuView;
import com.torbero.sp.views.danmu.PicDanmuLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.BitmapUtils;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import unnamed.ImageCompressor;
import unnamed.ImageHolder;
import com.bumptech.glide.Glide;
import unnamed.ImageLoader2;
import com.bumptech.glide.request.RequestListener;
import unnamed.JsonApiCallback;
import unnamed.LoadingDialog;
import unnamed.LoginDialogHelper;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import uk.co.senab.photoview.PhotoViewAttacher;
import unnamed.ScreenUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.StorageUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

/**
 * 预览图片的Activity
 */
public class PreviewPictureActivity extends BaseNormalActivity {

    private InputMethodManager inputMethodManager;
    private ArrayList<ImageInfo> images;
    /**
     * Index of the page the preview opened on, or after recreation the page shown when state was
     * saved; animateBackToOrigin treats it as the grid cell whose bounds are originalX and
     * originalY.
     */
    private int position;
    private HackyViewPager viewPager;
    private TextView originalSizeText;
    /**
     * Picture on the selected page; set in setupViewPager and on every onPageSelected, and read by
     * the download, original-size and save handlers.
     */
    private ImageInfo currentImage;
    private PictureAdapter adapter;
    private View downloadLayout;
    private Activity activity;
    private LoadingDialog helper;

    private boolean pendingSave, pendingReload, fromMagazine;
    /**
     * Counts back presses that started the exit animation; once it reaches 1, the next back press
     * finishes at once.
     */
    private int backPressCount;

    /**
     * Stays true until the entry animation reports completion, or is cleared at once in magazine
     * mode; while true, page changes leave the original-size label alone.
     */
    private boolean inTransition = true;
    private SmoothImageView transitionImage;
    private Bundle animData;
    /**
     * Bounds of the thumbnail the preview was opened from, read from the ANIM_DATA bundle; they
     * start the entry animation and, shifted by whole grid cells, end the exit animation.
     */
    private int originalWidth, originalHeight, originalX, originalY;
    /**
     * Columns of the thumbnail grid assumed by animateBackToOrigin: 3 when there are more than
     * four images, otherwise 2.
     */
    private int columnCount;
    /**
     * Intent and state keys; ANIM_DATA carries a Bundle holding the four INTENT_IMAGE_*_TAG bound
     * values, and TYPE selects the module sent with new danmu.
     */
    public static final String ARROW_SAVA = "arrow_sava";
    public static final String IS_FROM_MAGEZINE = "is_from_magezine";
    public static final String INTENT_IMAGE_URL = "intent_image_url";
    public static final String INTENT_IMAGE_X_TAG = "INTENT_IMAGE_X_TAG";
    public static final String INTENT_IMAGE_Y_TAG = "INTENT_IMAGE_Y_TAG";
    public static final String INTENT_IMAGE_W_TAG = "INTENT_IMAGE_W_TAG";
    public static final String INTENT_IMAGE_H_TAG = "INTENT_IMAGE_H_TAG";
    public static final String IMAGES = "images";
    public static final String POSITION = "position";
    public static final String ANIM_DATA = "anim_data";
    public static final String ID = "id";
    public static final String TYPE = "type";// 进入当前页面的类型，1 时上传弹幕用 module=1，否则 module=2

    RelativeLayout guideLayout;//弹幕新手引导布局
    private SharedPreferences prefs;//新手引导SharedPreferences
    private boolean arrowSave = true;// 是否显示图片保存 默认显示
    private int sourceType = -1;//上传弹幕时决定 module 参数
    /**
     * Screen width in pixels, read once in onCreate; every picture page and danmu layer is scaled
     * to this width.
     */
    private int screenWidth;

    /**
     * On first start the list, start index and flags come from the intent; after recreation they
     * come from the bundle written by onSaveInstanceState, except sourceType, which is read from
     * the intent in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        setContentView(R.layout.activity_preview_pictrue);
        if (savedInstanceState == null) {
            images = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(PreviewPictureActivity.IMAGES);
            position = getIntent().getIntExtra(PreviewPictureActivity.POSITION, 0);
            fromMagazine = getIntent().getBooleanExtra(PreviewPictureActivity.IS_FROM_MAGEZINE, false);
            arrowSave = getIntent().getBooleanExtra(PreviewPictureActivity.ARROW_SAVA, true);
            sourceType = getIntent().getIntExtra(TYPE, -1);
        } else {
            images = (ArrayList<ImageInfo>) savedInstanceState.getSerializable(PreviewPictureActivity.IMAGES);
            position = savedInstanceState.getInt(PreviewPictureActivity.POSITION, 0);
            fromMagazine = savedInstanceState.getBoolean(PreviewPictureActivity.IS_FROM_MAGEZINE, false);
            arrowSave = savedInstanceState.getBoolean(PreviewPictureActivity.ARROW_SAVA, true);
            sourceType = getIntent().getIntExtra(TYPE, -1);
        }
        screenWidth = ScreenUtils.getScreenWidth(activity);
        // A null or empty list leaves nothing to page through, so the activity finishes without
        // building any views.
        if (images != null && images.size() > 0) {
            initViews();
            setListeners();
            setupViewPager();
        } else {
            finish();
        }


        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the window to keep the soft keyboard closed when it opens, so the danmu input field
        // does not raise it on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Picks the column count, attaches the adapter at the start index, then either plays the entry
     * animation from the thumbnail bounds or, in magazine mode, hides the transition view and
     * shows the pager directly. Example: 7 images give 3 columns, 4 images give 2.
     */
    private void setupViewPager() {
        if (images.size() > 4) {
            columnCount = 3;
        } else {
            columnCount = 2;
        }

        adapter = new PictureAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        currentImage = images.get(position);
        // When no ANIM_DATA bundle was passed, no animation starts here and inTransition stays
        // true.
        if (!fromMagazine) {
            animData = getIntent().getBundleExtra(PreviewPictureActivity.ANIM_DATA);
            if (animData != null) {
                originalWidth = animData.getInt(PreviewPictureActivity.INTENT_IMAGE_W_TAG);
                originalHeight = animData.getInt(PreviewPictureActivity.INTENT_IMAGE_H_TAG);
                originalX = animData.getInt(PreviewPictureActivity.INTENT_IMAGE_X_TAG);
                originalY = animData.getInt(PreviewPictureActivity.INTENT_IMAGE_Y_TAG);
                startTransformIn(currentImage.getShow_url(), originalWidth, originalHeight, originalX, originalY);
            }
        } else {
            transitionImage.setVisibility(View.GONE);
            if (arrowSave) {
                downloadLayout.setVisibility(View.VISIBLE);
            }
            updateOriginalText(currentImage);
            inTransition = false;
        }
    }

    /**
     * Hides the pager and starts the SmoothImageView growing from the thumbnail bounds, with the
     * display URL loaded into it; the listener swaps in the real pager when the animation reports
     * its end.
     */
    private void startTransformIn(String url, int w, int h, int x, int y) {
        viewPager.setVisibility(View.INVISIBLE);
        transitionImage.setOriginalInfo(w, h, x, y);
        transitionImage.transformIn();
        Glide.with(activity).load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(transitionImage);
        transitionImage.setOnTransformListener(new SmoothImageView.OnTransformListener() {
            @Override
            public void onTransformComplete(int mode) {
                // Mode 1 is handled as the end of the entry animation: reveal the pager, show the
                // download button if allowed, end inTransition and refresh the label. Mode 2
                // follows the transformOut started by animateBackToOrigin and closes the activity.
                if (mode == 1) {
                    viewPager.setVisibility(View.VISIBLE);
                    transitionImage.setVisibility(View.GONE);
                    if (arrowSave) {
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                    inTransition = false;
                    updateOriginalText(currentImage);
                } else if (mode == 2) {
                    finish();
                }
            }
        });
    }


    /**
     * Outside magazine mode, the first press plays the exit animation instead of finishing, and
     * finish then comes from the mode 2 callback. Any further press, or any press in magazine
     * mode, finishes directly.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount < 1 && !fromMagazine) {
            backPressCount++;
            viewPager.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            transitionImage.setVisibility(View.VISIBLE);
            animateBackToOrigin();
        } else {
            finish();
        }
    }

    /**
     * When the user paged away from the start index, moves the exit target by whole grid cells so
     * the picture shrinks toward the current page's thumbnail. Each cell is the thumbnail size
     * plus a 6dp gap. Example: with 3 columns, start 1 (row 0, column 1) and current 5 (row 1,
     * column 2) add originalHeight + 6dp to y and originalWidth + 6dp to x.
     */
    private void animateBackToOrigin() {
        if (position != viewPager.getCurrentItem()) {
            int aX = position / columnCount;
            int aY = position % columnCount;
            int bX = viewPager.getCurrentItem() / columnCount;
            int bY = viewPager.getCurrentItem() % columnCount;
            int h = (bX - aX) * originalHeight + (bX - aX) * ScreenUtils.dip2px(activity, 6f);
            int w = (bY - aY) * originalWidth + (bY - aY) * ScreenUtils.dip2px(activity, 6f);
            transitionImage.setOriginalInfo(originalWidth, originalHeight, originalX + w, originalY + h);
        }
        transitionImage.transformOut();
    }

    /**
     * Finds the views used by the later setup steps. It shows the danmu show/hide guide until the
     * user taps it once; the tap stores false under show_danmu_hide_show, so the guide stays
     * hidden on later launches.
     */
    private void initViews() {
        prefs = getSharedPreferences("preferences_setting_guide", MODE_PRIVATE);
        guideLayout = ((RelativeLayout) findViewById(R.id.guide_show_hide_danmu));
        if (prefs.getBoolean("show_danmu_hide_show", true)) {
            guideLayout.setVisibility(View.VISIBLE);
        }
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("show_danmu_hide_show", false);
                editor.commit();
                v.setVisibility(View.GONE);
            }
        });
        // Kept in a field because PictureAdapter.getView inflates every page with it.
        inflater = LayoutInflater.from(this);
        helper = new LoadingDialog(this);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        transitionImage = (SmoothImageView) findViewById(R.id.smooth_image);
        originalSizeText = (TextView) findViewById(R.id.tv_original);
        downloadLayout = findViewById(R.id.lay_download);
        if (arrowSave) {
            downloadLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the original-size button only for a non-GIF picture whose full-size version is not
     * loaded yet, has a positive size and a full-size URL, and is under 4096 tall. The size text
     * is formatted once and cached on the model: getSize 1536 gives "1.5" and the label 原图(1.5)MB;
     * 2048 gives "2".
     */
    private void updateOriginalText(ImageInfo model) {
        boolean canShow = false;
        if (model.isGif()) {
            canShow = false;
        } else if (!model.isOriginalLoaded() && model.getSize() > 0 && !TextUtils.isEmpty(model.getUrl())) {
            if (TextUtils.isEmpty(model.getOriginalSize())) {
                DecimalFormat df = new DecimalFormat("#.##");
                float size = model.getSize() * 1f;
                double size2 = size / 1024;
                String original_size = df.format(size2);

                model.setOriginalSize(original_size);
            }
            // A size small enough to format as "0", such as getSize 3 (about 0.003), keeps the
            // button hidden.
            if (model.getOriginalSize().equals("0")) {
                canShow = false;
            } else {
                canShow = true;
            }
        } else {
            canShow = false;
        }
        if (canShow && model.getHeight() < 4096) {
            originalSizeText.setText("原图(" + model.getOriginalSize() + ")MB");
            originalSizeText.setVisibility(View.VISIBLE);
        } else {
            originalSizeText.setVisibility(View.GONE);
        }
    }

    /**
     * Page changes update currentImage, which every download action reads. The original-size label
     * and the download button share one click listener.
     */
    private void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                currentImage = images.get(position);
                String show_url = currentImage.getShow_url();
                if (!fromMagazine) {
                    // Loads the newly selected picture into the transition view, so the exit
                    // animation shrinks the picture now on screen rather than the first one;
                    // magazine mode has no exit animation and skips this.
                    Glide.with(activity).load(show_url)
                            .asBitmap()
                            .dontAnimate()
                            .into(transitionImage);
                }

                // During the entry animation the label is not touched here; onTransformComplete
                // refreshes it when the animation ends.
                if (!inTransition) {
                    updateOriginalText(currentImage);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        originalSizeText.setOnClickListener(clickListener);
        downloadLayout.setOnClickListener(clickListener);
    }

    /**
     * Routes by view id. The original-size label loads the full image, and the download button
     * saves the current picture, fetching GIFs as GIF bytes so the animation is kept.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_original:
                    downloadOriginal();
                    break;
                case R.id.lay_download:
                    if (currentImage.isGif()) {
                        downloadGif();
                    } else {
                        downloadImage();
                    }
                    break;
            }
        }
    };


    /**
     * Loads the full-size image into the PhotoView of the current page. The page is found by a
     * view id equal to its index. The dialog is dismissed when the load ends.
     */
    protected void downloadOriginal() {
        showDialog(activity);
        final PhotoView imageView = (PhotoView) viewPager.findViewById(viewPager.getCurrentItem()).
                findViewById(R.id.album_icon);

        Glide.with(activity)
                .load(currentImage.getUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ImageHolder(imageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        dissMissDialog();
                    }

                    // On success the model is marked, so updateOriginalText keeps the button
                    // hidden, getView later loads getUrl for this page, and saveToSdCard names the
                    // file after the full-size URL.
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        dissMissDialog();
                        if (bitmap != null) {
                            currentImage.setShowOriginal(true);
                            currentImage.setOriginalLoaded(true);
                            originalSizeText.setVisibility(View.GONE);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                })
        ;


    }

    /**
     * Fetches the display URL as raw GIF bytes and hands them to saveToSdCard; the loading dialog
     * is dismissed on both success and failure, and failure also shows a toast.
     */
    private void downloadGif() {
        String url = currentImage.getShow_url();
        showDialog(activity);

        Glide.with(this)
                .load(url)
                .asGif()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        dissMissDialog();
                        ToastUtils.makeText(PreviewPictureActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                        dissMissDialog();
                        saveToSdCard(resource);
                    }
                });

    }

    /**
     * Writes the bytes under /superpower/mycapture/ in the default local directory. The file is
     * named by the MD5 of the picture URL (the full-size URL once the original is shown) plus .gif
     * or .png. A file of that name already in the directory counts as an earlier save, so nothing
     * is written; a null directory shows the no-storage toast.
     */
    private void saveToSdCard(final byte[] data) {
        final String dir = StorageUtils.getDefaultLocalDir("/superpower/mycapture/");
        if (dir == null) {
            ToastUtils.makeText(this, "未检测到sd卡！", Toast.LENGTH_SHORT).show();
        } else {
            boolean is_have = false;
            File file_dir = new File(dir);
            String img_url = currentImage.getShow_url();
            if (currentImage.isShowOriginal()) {
                img_url = currentImage.getUrl();
            }
            String fileName = UrlUtils.getMD5Str(img_url);
            if (currentImage.isGif()) {
                fileName = fileName + ".gif";
            } else {
                fileName = fileName + ".png";
            }
            String path_img = dir + fileName;

            File file_img = new File(path_img);

            // listFiles returns null when the directory cannot be listed, and that case is treated
            // as no earlier save.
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
                // GIF and static pictures both go through the same byte writer, and only a
                // successful write passes the path on to the gallery update.
                boolean isSuccess = BitmapUtils.saveGifToSDCard(data, path_img);
                if (isSuccess) {
                    ToastUtils.makeText(activity, "图片保存至：/superpower/mycapture/", Toast.LENGTH_LONG).show();
                    ImageCompressor.updateGallery(activity, path_img);
                } else {
                    ToastUtils.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            }

        }


    }

    /**
     * Prefers the full-size URL and falls back to the display URL when none is set. It fetches the
     * picture as encoded bitmap bytes and passes them to saveToSdCard.
     */
    private void downloadImage() {
        String url = currentImage.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = currentImage.getShow_url();
        }
        showDialog(activity);

        Glide.with(this)
                .load(url)
                .asBitmap()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        dissMissDialog();
                        ToastUtils.makeText(PreviewPictureActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                        dissMissDialog();
                        saveToSdCard(resource);
                    }
                });

    }


    /**
     * Stores the page currently shown under POSITION, so after recreation the pager reopens there
     * and animateBackToOrigin treats it as the start cell.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(PreviewPictureActivity.IMAGES, images);
        outState.putInt(PreviewPictureActivity.TYPE, sourceType);
        outState.putBoolean(PreviewPictureActivity.ARROW_SAVA, arrowSave);
        outState.putInt(PreviewPictureActivity.POSITION, viewPager.getCurrentItem());
        outState.putBoolean(PreviewPictureActivity.IS_FROM_MAGEZINE, fromMagazine);
        super.onSaveInstanceState(outState);
    }

    private LayoutInflater inflater;

    /**
     * Scales the picture to the screen width, keeping its aspect ratio, and caches the result on
     * the model through isResize so later calls and the danmu layers reuse it. Example with a 1080
     * screen: 540x800 becomes 1080x1600, 2160x1000 becomes 1080x500, and a 1080-wide picture keeps
     * its height.
     */
    private void resizeImageView(ImageInfo model, PhotoView imageView) {
        if (!model.isResize) {
            int w = model.getWidth();
            int t = w;
            int h = model.getHeight();
            if (w > screenWidth) {
                w = screenWidth;
                h = (int) (h * 1f / (t * 1f / screenWidth));
            } else if (w < screenWidth) {
                w = screenWidth;
                h = (int) (h * (screenWidth * 1f / t));
            }
            model.setResizeW(w);
            model.setResizeH(h);
            model.isResize = true;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        layoutParams.width = model.getResizeW();
        layoutParams.height = model.getResizeH();
        imageView.setLayoutParams(layoutParams);

    }

    /**
     * Applies the same scaling as resizeImageView to the WebView used for very tall pictures. Both
     * write the same cached fields, so whichever runs first for a model fixes its size.
     */
    private void resizeWebView(ImageInfo model, WebView imageView) {

        if (!model.isResize) {
            int w = model.getWidth();
            int t = w;
            int h = model.getHeight();
            if (w > screenWidth) {
                w = screenWidth;
                h = (int) (h * 1f / (t * 1f / screenWidth));
            } else if (w < screenWidth) {
                w = screenWidth;
                h = (int) (h * (screenWidth * 1f / t));
            }

            model.setResizeW(w);
            model.setResizeH(h);
            model.isResize = true;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        layoutParams.width = model.getResizeW();
        layoutParams.height = model.getResizeH();
        imageView.setLayoutParams(layoutParams);

    }


    private boolean canScroll = true;
    /**
     * PictureAdapter   ViewPager 数据适配器
     */
    class PictureAdapter extends RecyclingPagerAdapter {
        private boolean firstLoad = true;
        /**
         * Number of upcoming getItemPosition calls that must report POSITION_NONE after a data
         * change.
         */
        private int pendingRefresh = 0;

        /**
         * Requests stored danmu for one picture only when a data connection exists. On success it
         * hands the data array as JSON text, together with the resized page size, to the
         * DanmuView; failures are only logged.
         */
        private void loadDanmuPositions(final DanmuView mDanmuView, final int width, final int height, String pic_url) {
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(ApiUrls.URL_GET_PIC_DANMU);
                sb.append("&pic_url=").append(UrlUtils.encodeParams("" + pic_url));
                sb.append(UrlUtils.getSensorData(activity));
                NetworkHelper.get(PreviewPictureActivity.this.activity, sb, new JsonApiCallback() {
                    @Override
                    public void onSuccessed(JSONObject result, String msg) {
                        //调用弹幕的加载方法
                        mDanmuView.setDanmuJsonPosition(result.optJSONArray("data").toString(), width, height);
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.i("fail", "fail");
                    }

                    @Override
                    public void onFinished() {
                        Log.i("finish", "finish");
                    }
                });
            }

        }


        /**
         * Builds one page from a fresh inflation, without reusing the view argument. It chooses a
         * WebView for pictures taller than 4096 and a PhotoView otherwise, sizes it, sizes the
         * danmu layers to match, and wires the danmu input, toggle, zoom and tap handlers.
         */
        @Override
        public View getView(int position, View view, ViewGroup container) {

            hideKeyboard();
            View view1 = inflater.inflate(R.layout.item_picture_detail, null);
            final ImageInfo imageInfo = images.get(position);
            final WebView webView = (WebView) view1.findViewById(R.id.iv_web_view);
            final PhotoView imageView = (PhotoView) view1.findViewById(R.id.album_icon);
            final DanmuView mDanmuView = (DanmuView) view1.findViewById(R.id.danmuView);//弹幕样示图
            final ProgressBar pb = (ProgressBar) view1.findViewById(R.id.progressBar);
            final FrameLayout danmuLayout = (FrameLayout) view1.findViewById(R.id.danmuLayoutParent);//弹幕内容布局
            final TextView danmuText = (TextView) view1.findViewById(R.id.danmuText);//弹幕内容
            final TextView sendDanmu = (TextView) view1.findViewById(R.id.send_danmu);//发送弹幕按钮
            final PicDanmuLayout picDanmuLayout = (PicDanmuLayout) view1.findViewById(R.id.picDanmuLayout);//拖拽标识


            final ScrollView scrollLayout = (ScrollView) view1.findViewById(R.id.scrollLayout);
            final LinearLayout layout_bottom = (LinearLayout) view1.findViewById(R.id.layout_bottom);
            final ImageView showOrHideDanmu = (ImageView) view1.findViewById(R.id.showOrHideDanmu);//显示隐藏弹幕
            final LinearLayout danmuDragLayout = (LinearLayout) view1.findViewById(R.id.guide_drag_danmu);//弹幕拖拽新手引导

            // The hideDanmu intent extra removes the whole bottom bar, including the danmu input
            // and toggle.
            if (getIntent().getBooleanExtra("hideDanmu", false)) {
                layout_bottom.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams layoutParamsAddDanmuView = (RelativeLayout.LayoutParams) danmuLayout.getLayoutParams();

            FrameLayout.LayoutParams layoutParamsDragDanmu = (FrameLayout.LayoutParams) danmuDragLayout.getLayoutParams();

            //显示或隐藏弹幕
            showOrHideDanmu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDanmuView.getVisibility() == View.VISIBLE) {
                        mDanmuView.setVisibility(View.GONE);
                        showOrHideDanmu.setImageResource(R.drawable.video_button_barrage_open);
                        ToastUtils.makeText(activity, "弹幕已关闭", Toast.LENGTH_SHORT).show();
                    } else {
                        mDanmuView.setVisibility(View.VISIBLE);
                        showOrHideDanmu.setImageResource(R.drawable.video_button_barrage_close);
                        ToastUtils.makeText(activity, "弹幕已开启", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            final EditText editText = (EditText) view1.findViewById(R.id.danmu_edit);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity);
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {  //发送弹幕，切换发送弹幕按钮
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Above 23 characters only a toast appears and the preview keeps its previous
                    // text. From 1 to 23 the text is previewed and the send button replaces the
                    // toggle. Empty text hides the preview and brings the toggle back.
                    if (s.length() > 23) {
                        ToastUtils.makeText(activity, "已达25个字上限", Toast.LENGTH_SHORT).show();
                    } else if (s.length() > 0) {
                        danmuText.setText(s.toString());
                        danmuLayout.setVisibility(View.VISIBLE);
                        showOrHideDanmu.setVisibility(View.GONE);
                        sendDanmu.setVisibility(View.VISIBLE);
                    } else {
                        danmuLayout.setVisibility(View.GONE);
                        showOrHideDanmu.setVisibility(View.VISIBLE);
                        sendDanmu.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            final String pic_url = imageInfo.getShow_url();
            pb.setVisibility(View.VISIBLE);
            // Pictures taller than 4096 go to a WebView, the same height limit updateOriginalText
            // uses; all others go to the PhotoView.
            if (imageInfo.getHeight() > 4096) {
                webView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // The initial scale is a percentage that fits the picture width to the screen: a
                // 720-wide picture on a 1080 screen gives 1080*100/720 = 150.
                webView.setInitialScale(ScreenUtils.getScreenWidth(activity) * 100 / imageInfo.getWidth());
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setSupportZoom(false);
                // 隐藏缩放控件
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                // No load callback in this branch hides the spinner, so it is hidden after a fixed
                // 500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                    }
                }, 500);

                String url = imageInfo.getShow_url();
                webView.loadUrl(url);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("http") || url.startsWith("https")) {
                            view.loadUrl(url);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                    }
                });
                PreviewPictureActivity.this.resizeWebView(imageInfo, webView);
            } else {
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // GIFs load through Glide as GIF drawables so they animate. Both listener
                // callbacks only hide the spinner and return false, so Glide still sets the result
                // or error on the view.
                if (imageInfo.isGif()) {
                    PreviewPictureActivity.this.resizeImageView(imageInfo, imageView);
                    Glide.with(PreviewPictureActivity.this.activity)
                            .load(imageInfo.getShow_url())
                            .asGif()
                            .listener(new RequestListener<String, GifDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                    pb.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                                    pb.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontAnimate()
                            .into(imageView);

                } else {
                    PreviewPictureActivity.this.resizeImageView(imageInfo, imageView);
                    // Once the full-size picture has been fetched for this model, it is shown
                    // straight from getUrl with no spinner. Otherwise the display URL loads, with
                    // ProgressRequestListener showing and hiding the spinner.
                    if (imageInfo.isOriginalLoaded()) {
                        pb.setVisibility(View.GONE);
                        ImageLoader2.showWithNoPlaceHolder(PreviewPictureActivity.this.activity, imageInfo.getUrl(), imageView);
                    } else {
                        ImageLoader2.showAsBitmapNoPlaceHolder(PreviewPictureActivity.this.activity, imageInfo.getShow_url(), imageView, new ProgressRequestListener(imageInfo, pb));
                    }
                }

            }

            // The danmu layers take their height from the size cached by resizeImageView or
            // resizeWebView, so those calls must run earlier in this method. The GIF branch calls
            // resizeImageView too.
            RelativeLayout.LayoutParams layoutParams_danmuview = (RelativeLayout.LayoutParams) mDanmuView.getLayoutParams();

            layoutParams_danmuview.width = ScreenUtils.getScreenWidth(PreviewPictureActivity.this.activity);
            layoutParams_danmuview.height = imageInfo.getResizeH();

            mDanmuView.setLayoutParams(layoutParams_danmuview);


            layoutParamsAddDanmuView.width = ScreenUtils.getScreenWidth(PreviewPictureActivity.this.activity);
            layoutParamsAddDanmuView.height = imageInfo.getResizeH();
            danmuLayout.setLayoutParams(layoutParamsAddDanmuView);


            //弹幕拖拽新手引导
            layoutParamsDragDanmu.width = ScreenUtils.getScreenWidth(PreviewPictureActivity.this.activity);
            layoutParamsDragDanmu.height = imageInfo.getResizeH();
            danmuDragLayout.setLayoutParams(layoutParamsDragDanmu);
            if (prefs.getBoolean("show_danmu_drag", true)) {
                danmuDragLayout.setVisibility(View.VISIBLE);
            }
            danmuDragLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    danmuDragLayout.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("show_danmu_drag", false);
                    editor.commit();
                }
            });
            // Danmu positions are resolved against the screen-width page size, the same size just
            // given to the danmu layers.
            loadDanmuPositions(mDanmuView, imageInfo.getResizeW(), imageInfo.getResizeH(), pic_url);//获取弹幕数据，坐标，内容等

            //获取图片的缩放状态
            imageView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    Log.i("scale", scaleFactor + "");
                    if (imageView.getScale() <= 1) {
                        mDanmuView.setVisibility(View.VISIBLE);
                        layout_bottom.setVisibility(View.VISIBLE);
                        picDanmuLayout.setVisibility(View.VISIBLE);
                    } else {
                        mDanmuView.setVisibility(View.GONE);
                        layout_bottom.setVisibility(View.GONE);
                        picDanmuLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Replaces PhotoView's own double-tap handling with a listener that does nothing, so a
            // double tap does not zoom.
            imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });


            // Outside magazine mode, a single tap on the picture plays the same exit animation as
            // the first back press.
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (!fromMagazine) {
                        viewPager.setVisibility(View.GONE);
                        transitionImage.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                        animateBackToOrigin();
                    }
                }
            });
            // Sending needs a logged-in user and non-blank text. The drag anchor becomes fractions
            // of the page: x over screen width, and y plus the scroll offset over the resized
            // height. Example: anchor (540, 300), scroll 500, screen 1080 and height 1600 give 0.5
            // and 0.5. The danmu is drawn locally, then posted, and clearing the field makes the
            // watcher hide the preview.
            sendDanmu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity);
                    } else {
                        String content = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.makeText(activity, "请输入弹幕", Toast.LENGTH_SHORT).show();
                        } else {
                            float vX = (float) (PicDanmuLayout.anchorX) / ScreenUtils.getScreenWidth(activity);//获取拖动点的坐标
                            float vY = (float) (PicDanmuLayout.anchorY + scrollLayout.getScrollY()) / imageInfo.getResizeH();
                            float viewWidth = picDanmuLayout.getViewWidth();
                            float viewHeight = picDanmuLayout.getViewHeight();
                            mDanmuView.addPicDanmuku(content, ScreenUtils.getScreenWidth(activity), imageInfo.getResizeH(), vX, vY, viewWidth, viewHeight, PicDanmuLayout.corner);
                            //上传弹幕数据
                            postDanmu(content, vX, vY, pic_url);
                            editText.setText("");
                            // If the user had hidden danmu, sending shows the layer again and
                            // switches the toggle icon, so the new danmu is visible.
                            if (mDanmuView.getVisibility() == View.GONE) {  //关闭弹幕时，手动开始弹幕
                                mDanmuView.setVisibility(View.VISIBLE);
                                showOrHideDanmu.setImageResource(R.drawable.video_button_barrage_close);
                            }
                        }
                    }
                }
            });
            return view1;
        }


        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        /**
         * Marks every current page stale, so the next getItemPosition calls return POSITION_NONE
         * and the ViewPager rebuilds those pages. Example: with 5 images, the next 5 calls return
         * POSITION_NONE and later ones fall back to the default.
         */
        @Override
        public void notifyDataSetChanged() {
            pendingRefresh = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingRefresh > 0) {
                pendingRefresh--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }


    }


    /**
     * Glide listener for a display-URL load; it shows the spinner when created and hides it when
     * the load ends. A failure clears both original flags on the model, and a success marks the
     * original loaded only when showOriginal was already set.
     */
    class ProgressRequestListener implements RequestListener {
        private ImageInfo currentImage;
        private ProgressBar progressBar;

        public ProgressRequestListener(ImageInfo currentImage, ProgressBar progressBar) {
            this.currentImage = currentImage;
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);
            currentImage.setOriginalLoaded(false);
            currentImage.setShowOriginal(false);
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFirstResource, boolean isFromMemoryCache) {
            progressBar.setVisibility(View.GONE);
            if (currentImage.isShowOriginal()) {
                currentImage.setOriginalLoaded(true);
            }
            return false;
        }
    }

    /**
     * When the activity is closing, the default window transition is turned off, so only the
     * SmoothImageView exit animation plays.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 上传弹幕
     *
     * @param content  弹幕内容
     * @param vX       图片上的x坐标  相对比例
     * @param vY       图片上的y坐标  相对比例
     * @param imageUrl 图片的url
     */

    private void postDanmu(String content, float vX, float vY, String imageUrl) {
        hideKeyboard();
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // Sends the danmu to the server as a GET request. The request carries module=1 when the
        // page was opened with TYPE 1 (otherwise module=2), the id intent extra, the encoded text,
        // the fractional coordinates and the encoded picture URL. All callbacks are empty, so the
        // locally drawn copy stays whatever the server answers.
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.URL_ADD_PIC_DANMU);
        if (sourceType == 1) {
            sb.append("&module=1");
        } else {
            sb.append("&module=2");
        }
        sb.append("&id=").append(getIntent().getStringExtra("id"));
        sb.append("&content=").append(UrlUtils.encodeParams(content));
        sb.append("&pic_x=").append(vX);
        sb.append("&pic_y=").append(vY);
        sb.append("&pic_url=").append(UrlUtils.encodeParams("" + imageUrl));
        sb.append(UrlUtils.getSensorData(this));
        NetworkHelper.get(this, sb, new JsonApiCallback() {
            @Override
            public void onSuccessed(JSONObject result, String msg) {
            }

            @Override
            public void onFailed(String info) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Hides the keyboard when the window's soft input mode is not exactly SOFT_INPUT_STATE_HIDDEN
     * and a view has focus; with no focused view there is no window token to pass.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
