/*
 * Collects the title, body text and cover picture for a magazine page, then hands everything to
 * ImageCropActivity and passes the crop screen's result back to its own caller. Values arrive from
 * the launch intent or the saved bundle, fill the views, and text watchers plus Glide image
 * callbacks keep the picLoaded, titleFilled and contentFilled flags and the commit button colour
 * in step. The cover can be replaced through a popup that opens either a material picker or a
 * local album picker. Commit starts the crop only when all three flags hold, using the clickable
 * flag to start it at most once per visit.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.MegazineDetail;
import com.torbero.sp.entity.PicInfo;
import com.torbero.sp.views.RoundCornerImageView;

import java.io.File;
import java.util.ArrayList;

import unnamed.BitmapTarget;
import com.bumptech.glide.Glide;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.PhotoPickerPopup;
import unnamed.StorageUtils;
import unnamed.BitmapUtils;
import unnamed.ToastUtils;

/**
 * 上传本子的内容部分
 */
public class UploadMagazineContentActivity extends BaseNormalActivity {
    /*监听图片来自哪里的弹出菜单*/
    private PhotoPickerPopup imageSourcePopup;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /*标题清除按钮*/
    private ImageView titleClearButton;
    /**
     * 内容清除按钮
     */
    private ImageView contentClearButton;
    /*展示封面图的ImageView*/
    private RoundCornerImageView magazinePic;
    /*输入标题的EditText*/
    private EditText titleEdit;
    /*输入内容的EditText*/
    private EditText contentEdit;
    /*下一步按钮*/
    private TextView commitButton;
    /*月份和日期的TextView*/
    private TextView monthText, dateText;
    private TextView unusedLabel;
    /**
     * Built in code and not added to the layout here; every Glide load targets it, and for edit
     * mode or type "2" startCrop saves its bitmap to a file as the crop input.
     */
    private ImageView previewImage;
    /**
     * Shown while the cover URL or an album image loads and dismissed on success, failure or
     * clear.
     */
    private LoadingDialog loadingDialog;
    private RelativeLayout addPicLayout;
    private TextView tipsText;
    private ImageView addIcon;
    /**
     * When true, the add icon is hidden and tapping the picture area does nothing, so the cover
     * cannot be changed.
     */
    private boolean isAdd = false;

    /*本子的种类*/
    private String magazineType = "0";
    /*本子的标题*/
    private String title = "";
    /*本子的内容*/
    private String content = "";
    private String unusedText = "", unusedValue = "";
    /*本子封面图的链接串*/
    private String magazinePicUrl = "";
    /*本子的j_id*/
    private String jId = "";

    /**
     * Not used on this screen beyond being forwarded to the crop screen and saved in the bundle.
     */
    private String storageId = "";

    private String month = "", day = "";

    /**
     * Kept as an int here but sent to the crop screen as a string.
     */
    private int fontStyle = 0;

    private boolean fromEdit = false;

    /**
     * Readiness flags: canSubmit may become true only after all three are true, and each place
     * that sets one of them re-checks the other two.
     */
    private boolean picLoaded = false, titleFilled = false, contentFilled = false;
    /**
     * Also drives the commit button background: red when true, grey otherwise.
     */
    private boolean canSubmit = false;

    private boolean editHorMagazine = false;

    /**
     * Set only by the initial cover URL load; in the edit or type "2" commit path it chooses
     * between a "failed" toast and a "still loading" toast.
     */
    private boolean loadFailed = false;

    private String linkType, editUid, editUsername;

    private Activity activity;

    /**
     * Serializable detail object carried through to the crop screen; it also supplies the initial
     * material selection.
     */
    private MegazineDetail magazineDetail;

    /**
     * Preselection list passed to the album picker and replaced by its result; it is created only
     * for types other than "2".
     */
    public ArrayList<AlbumUploadImage> albumImages;

    /**
     * Set by either picker; in the non-edit, non-"2" path commit crops its big URL instead of
     * magazinePicUrl.
     */
    private AlbumUploadImage selectedImage;

    /**
     * Request code for the album picker, compared in onActivityResult.
     */
    private int albumRequestCode = 1000;

    /**
     * Request code for the crop screen; results 18 and 22 are forwarded to this screen's caller.
     */
    private int cropRequestCode = 17;

    private int cropResultCodeDone = 18, cropResultCodeOther = 22;

    /**
     * Guards commit against starting the crop twice; cleared when a crop starts and restored in
     * onResume or when saving the preview bitmap fails.
     */
    private boolean clickable = true;

    /**
     * Request code for the material picker, whose accepted result code is 1010.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1001;

    /**
     * Never null after fillViews: it is taken from magazineDetail or created empty, so it can be
     * passed as the picker's preselection.
     */
    public ArrayList<PicInfo> picInfos;// 获取漫话素材库的素材的

    private Intent launchIntent;

    /**
     * Static, so its value is shared by every instance; set through setIsHaveGroupId, cleared in
     * onDestroy and forwarded to the crop screen.
     */
    private static boolean haveGroupId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_magazine_content);
        activity = this;
        previewImage = new ImageView(activity);
        loadingDialog = new LoadingDialog(activity);
        launchIntent = getIntent();
        // A fresh start reads the launch intent; a recreated activity reads the bundle written by
        // onSaveInstanceState, which uses the same keys.
        if (savedInstanceState == null)
            loadIntentExtras();
        else
            loadSavedState(savedInstanceState);
        // Views must be bound, and watchers attached, before fillViews, because fillViews sets the
        // edit texts and that fires the watchers.
        bindViews();
        fillViews();
        bindListeners();
    }

    /**
     * Copies every launch extra into fields; missing string extras leave fields null rather than
     * at their "" defaults.
     */
    private void loadIntentExtras() {
        magazineType = launchIntent.getStringExtra("type");
        isAdd = launchIntent.getBooleanExtra("isAdd", false);
        title = launchIntent.getStringExtra("title");
        content = launchIntent.getStringExtra("content");
        magazinePicUrl = launchIntent.getStringExtra("magazine_pic");
        jId = launchIntent.getStringExtra("j_id");
        storageId = launchIntent.getStringExtra("storage_id");
        month = launchIntent.getStringExtra("month");
        day = launchIntent.getStringExtra("day");
        fontStyle = launchIntent.getIntExtra("font_style", 0);
        fromEdit = launchIntent.getBooleanExtra("is_from_edit", false);
        editHorMagazine = launchIntent.getBooleanExtra("is_edit_hor_magazine", false);
        linkType = launchIntent.getStringExtra("link_type");
        editUid = launchIntent.getStringExtra("edit_uid");
        editUsername = launchIntent.getStringExtra("edit_username");

        // The cast assumes the extra, if present, is a MegazineDetail.
        magazineDetail = (MegazineDetail) launchIntent.getSerializableExtra("mega_info");
    }

    /**
     * Mirror of loadIntentExtras reading the keys written by onSaveInstanceState.
     */
    private void loadSavedState(Bundle savedInstanceState) {
        magazineType = savedInstanceState.getString("type");
        isAdd = savedInstanceState.getBoolean("isAdd", false);
        title = savedInstanceState.getString("title");
        content = savedInstanceState.getString("content");
        magazinePicUrl = savedInstanceState.getString("magazine_pic");
        jId = savedInstanceState.getString("j_id");
        storageId = savedInstanceState.getString("storage_id");
        month = savedInstanceState.getString("month");
        day = savedInstanceState.getString("day");
        fontStyle = savedInstanceState.getInt("font_style", 0);
        fromEdit = savedInstanceState.getBoolean("is_from_edit", false);
        editHorMagazine = savedInstanceState.getBoolean("is_edit_hor_magazine", false);
        linkType = savedInstanceState.getString("link_type");
        editUid = savedInstanceState.getString("edit_uid");
        editUsername = savedInstanceState.getString("edit_username");
        magazineDetail = (MegazineDetail) savedInstanceState.getSerializable("mega_info");
    }

    private void bindViews() {
        contentClearButton = (ImageView) findViewById(R.id.iv_content_clear);
        addPicLayout = (RelativeLayout) findViewById(R.id.rl_magazine_add_pic);
        tipsText = (TextView) findViewById(R.id.textView_tips);
        addIcon = (ImageView) findViewById(R.id.add_icon);
        // When the cover is fixed, the add icon is hidden so the picture area does not look
        // tappable.
        if (isAdd) {
            addIcon.setVisibility(View.GONE);
        } else {
            addIcon.setVisibility(View.VISIBLE);
        }
        dateText = (TextView) findViewById(R.id.load_date);
        monthText = (TextView) findViewById(R.id.load_month);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleClearButton = (ImageView) findViewById(R.id.iv_title_clear);
        magazinePic = (RoundCornerImageView) findViewById(R.id.mageazine_pic);
        titleEdit = (EditText) findViewById(R.id.editText_title);
        contentEdit = (EditText) findViewById(R.id.editText_content);
        commitButton = (TextView) findViewById(R.id.preView_commit);

        // Each keystroke updates titleFilled, the clear button and the commit colour; canSubmit is
        // only raised here if the picture and content are already ready.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text always drops canSubmit; with title "A", content filled but the
                // picture not loaded, titleFilled becomes true but the button stays grey until the
                // image callback sees all three flags.
                if (s.length() <= 0) {
                    titleFilled = false;
                    canSubmit = false;
                    titleClearButton.setVisibility(View.INVISIBLE);
                    // 设置按钮颜色
                    commitButton.setBackgroundResource(R.drawable.round_grey);
                } else {
                    titleFilled = true;
                    titleClearButton.setVisibility(View.VISIBLE);
                    if (picLoaded && contentFilled) {
                        canSubmit = true;
                        // 设置按钮颜色
                        commitButton.setBackgroundResource(R.drawable.round_red);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule as the title watcher, with the roles of title and content swapped.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    contentFilled = false;
                    canSubmit = false;
                    contentClearButton.setVisibility(View.INVISIBLE);
                    // 设置按钮颜色
                    commitButton.setBackgroundResource(R.drawable.round_grey);
                } else {
                    contentFilled = true;
                    contentClearButton.setVisibility(View.VISIBLE);
                    if (picLoaded && titleFilled) {
                        canSubmit = true;
                        // 设置按钮颜色
                        commitButton.setBackgroundResource(R.drawable.round_red);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Writes the received values into the views, starts the cover load and then sets the readiness
     * flags by magazine type.
     */
    private void fillViews() {
        monthText.setText(month);
        dateText.setText(day);
        contentEdit.setText(content);
        titleEdit.setText(title);
        // The cover URL is loaded into the hidden previewImage, and on success the bitmap is
        // copied into the visible magazinePic.
        if (!TextUtils.isEmpty(magazinePicUrl)) {
            Glide.with(activity).
                    load(magazinePicUrl)
                    .asBitmap()
                    .dontAnimate()
                    .into(new BitmapTarget(previewImage) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            loadingDialog.show();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // Marks the cover as failed so the edit or type "2" commit path
                            // reports failure instead of "still loading".
                            loadFailed = true;
                            loadingDialog.dismiss();
                        }

                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            magazinePic.setImageBitmap(resource);
                            picLoaded = true;
                            // The text may have been entered while the image loaded, so readiness
                            // is re-checked here.
                            if (contentFilled && titleFilled) {
                                canSubmit = true;
                                commitButton.setBackgroundResource(R.drawable.round_red);
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            // A cleared load is treated like a failure for the loadFailed message.
                            loadFailed = true;
                            loadingDialog.dismiss();
                        }
                    });
        }

        // The material selection comes from the detail object when one was passed.
        if (magazineDetail != null) {
            picInfos = magazineDetail.getSelectMaterialPic();
        } else {
            picInfos = new ArrayList<>();// 防止为空的情况
        }

        // Type "2" only raises flags for non-empty values; other types trim the title, reset the
        // flags explicitly and always set the button colour.
        if ("2".equals(magazineType)) {
            if (title != null && !"".equals(title)) {
                titleFilled = true;
                titleClearButton.setVisibility(View.VISIBLE);
            }
            if (content != null && !"".equals(content)) {
                contentFilled = true;
                contentClearButton.setVisibility(View.VISIBLE);
            }
            // picLoaded is true here only if the cover load has already finished; otherwise
            // setResource raises canSubmit later.
            if (contentFilled && titleFilled && picLoaded) {
                canSubmit = true;
                commitButton.setBackgroundResource(R.drawable.round_red);
            }
        } else {
            albumImages = new ArrayList<>();
            // The trim overrides the watcher: a title of two spaces made the watcher set
            // titleFilled true, but here it becomes false.
            if (title != null && !"".equals(title.toString().trim())) {
                titleFilled = true;
                titleClearButton.setVisibility(View.VISIBLE);
            } else {
                titleFilled = false;
                titleClearButton.setVisibility(View.INVISIBLE);
            }
            if (content != null && !"".equals(content)) {
                contentFilled = true;
                contentClearButton.setVisibility(View.VISIBLE);
            }
            // The tips text is shown only for types other than "2".
            tipsText.setVisibility(View.VISIBLE);
            if (titleFilled && contentFilled && picLoaded) {
                canSubmit = true;
                commitButton.setBackgroundResource(R.drawable.round_red);
            } else {
                canSubmit = false;
                commitButton.setBackgroundResource(R.drawable.round_grey);
            }
        }
    }

    /**
     * Every button, and the popup's buttons, share one listener and are told apart by view id.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        titleClearButton.setOnClickListener(clickListener);
        contentClearButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        addPicLayout.setOnClickListener(clickListener);
    }

    /**
     * Built when the object is created, before onCreate, so bindListeners and the popup can pass
     * the same instance.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.rl_magazine_add_pic:
                    // When isAdd is true, tapping the picture area opens no popup.
                    if (!isAdd) {
                        // Passed to the popup as its last flag; it is true for every type except
                        // "2".
                        boolean is_show = !("2".equals(magazineType));
                        imageSourcePopup = new PhotoPickerPopup(activity, clickListener, true, is_show);
                        // The popup is anchored at the bottom of the view bt_it_main in this
                        // activity's layout.
                        imageSourcePopup.showAtLocation((View) activity.findViewById(R.id.bt_it_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                case R.id.iv_title_clear:
                    // Clearing also fires the watcher, which sets the same flags; the explicit
                    // resets keep the state correct either way.
                    titleEdit.setText("");
                    titleFilled = false;
                    canSubmit = false;
                    commitButton.setBackgroundResource(R.drawable.round_grey);
                    break;
                case R.id.iv_content_clear:
                    contentEdit.setText("");
                    contentFilled = false;
                    canSubmit = false;
                    commitButton.setBackgroundResource(R.drawable.round_grey);
                    break;
                case R.id.preView_commit:
                    // An SD card is checked first for every commit path, because cropping works
                    // from files.
                    if (StorageUtils.hasSDCard()) {
                        // New magazines of types other than "2" rely on canSubmit; edit mode and
                        // type "2" re-check the trimmed edit text and explain a missing picture by
                        // load state.
                        if (!"2".equals(magazineType) && !fromEdit) {
                            if (canSubmit) {
                                // A picker choice takes priority; otherwise the cover URL that was
                                // passed in is cropped.
                                if (selectedImage != null) {
                                    if (clickable) {
                                        clickable = false;
                                        startCrop(selectedImage.getUrl_big(), magazineType);
                                    }
                                } else {
                                    if (clickable) {
                                        clickable = false;
                                        startCrop(magazinePicUrl, magazineType);
                                    }
                                }
                            } else {
                                // Only the first missing item is reported, checked in the order
                                // title, content, picture.
                                if (!titleFilled) {
                                    ToastUtils.makeText(activity, "请输入标题！！！", Toast.LENGTH_SHORT).show();
                                } else if (!contentFilled) {
                                    ToastUtils.makeText(activity, "请输入内容！！！", Toast.LENGTH_SHORT).show();
                                } else if (!picLoaded) {
                                    ToastUtils.makeText(activity, "请选择图片！！！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // The text is trimmed here, so whitespace-only input is rejected even
                            // though the watcher counted it as filled.
                            if (titleEdit != null && !"".equals(titleEdit.getText().toString().trim())) {
                                if (contentEdit != null && !"".equals(contentEdit.getText().toString().trim())) {
                                    if (canSubmit) {
                                        if (clickable) {
                                            clickable = false;
                                            startCrop(magazinePicUrl, magazineType);
                                        }
                                    } else {
                                        // When canSubmit is false with both texts present, the
                                        // picture is the missing part, and loadFailed decides
                                        // which message to show.
                                        if (loadFailed) {
                                            ToastUtils.makeText(activity, "图片加载失败,无法执行此操作！", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastUtils.makeText(activity, "图片正在加载,请稍等！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    ToastUtils.makeText(activity, "请输入内容！！！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastUtils.makeText(activity, "请输入标题！！！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        ToastUtils.makeText(activity, "未检测到SD卡，无法执行此操作！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Material picker: it needs a data connection; other types request a single choice
                // with the current picInfos preselected, while type "2" sends jId instead.
                case R.id.btn_take_photo:
                    imageSourcePopup.dismiss();
                    if (NetworkUtils.dataConnected(activity)) {
                        Intent intent = new Intent(UploadMagazineContentActivity.this, PicStuffActivity.class);
                        intent.putExtra(PicStuffActivity.chooseReturnKey, true);
                        if (!"2".equals(magazineType)) {
                            intent.putExtra(PicStuffActivity.chooseSingleKey, true);
                            intent.putExtra("imgs_choosed", picInfos);
                        } else {
                            intent.putExtra("j_id", jId);
                        }

                        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);

                    } else {
                        ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Album picker: it needs an SD card and receives the current albumImages as its
                // preselection.
                case R.id.btn_pick_photo:
                    imageSourcePopup.dismiss();
                    if (StorageUtils.hasSDCard()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, AlbumChooseImagesActivity.class);
                        // A limit of one image lets onActivityResult simply read index 0 of the
                        // returned list.
                        intent.putExtra("max_size", 1);
                        intent.putExtra("imgs_choosed", albumImages);
                        startActivityForResult(intent, albumRequestCode);
                    } else {
                        ToastUtils.makeText(activity, "未检测到SD卡！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Re-enables commit whenever the screen returns to the foreground, for example after the crop
     * screen is closed.
     */
    @Override
    protected void onResume() {
        clickable = true;
        super.onResume();
    }

    /**
     * Called from outside this class; the flag stays set until any instance is destroyed.
     */
    public static void setIsHaveGroupId() {
        haveGroupId = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resetting the static flag here stops it carrying over into the next instance of this
        // screen.
        haveGroupId = false;
    }

    /**
     * Builds the crop request from the current fields and edit texts; the image path is either a
     * saved snapshot of previewImage or the path argument.
     */
    public void startCrop(String path, String flag) {
        Intent intent = new Intent();
        intent.putExtra("flag", true);
        intent.putExtra("add_image_content", true);
        intent.putExtra("is_from_local", false);
        // 编辑或类型为2时，保存预览图后再裁剪
        if (fromEdit || "2".equals(magazineType)) {
            // Edit mode and type "2" crop whatever bitmap previewImage currently holds, written to
            // a file, rather than the given path.
            String image_path = BitmapUtils.saveEntirBitmap(BitmapUtils.getBitmapFromImageView(previewImage));
            // A null path means the bitmap could not be saved; clickable is restored so the user
            // can tap commit again.
            if (image_path == null) {
                ToastUtils.makeText(activity, "未检测到SD卡,无法执行此操作！", Toast.LENGTH_LONG).show();
                clickable = true;
                return;
            }
            intent.putExtra("path", image_path);
        } else {
            intent.putExtra("path", path);
        }
        // Putting the same key again replaces the false set earlier, so the crop screen receives
        // true on both branches.
        intent.putExtra("is_from_local", true);
        // The trimmed text currently in the edits is sent, not the title and content fields loaded
        // at start.
        intent.putExtra("title", titleEdit.getText().toString().trim());
        intent.putExtra("content", contentEdit.getText().toString().trim());
        intent.putExtra("storage_id", storageId);
        intent.putExtra("j_id", jId);
        // These three values are not held in fields or in the bundle; they are read from the
        // launch intent at call time.
        intent.putExtra("base_id", getIntent().getStringExtra("base_id"));
        intent.putExtra("sort_type", getIntent().getStringExtra("sort_type"));
        intent.putExtra("current_position", getIntent().getStringExtra("current_position"));
        intent.putExtra("month", month);
        intent.putExtra("day", day);
        // Sent as a string, for example fontStyle 3 becomes "3".
        intent.putExtra("font_style", "" + fontStyle);
        intent.putExtra("is_from_edit", fromEdit);
        intent.putExtra("link_type", linkType);
        intent.putExtra("edit_uid", editUid);
        intent.putExtra("edit_username", editUsername);
        intent.putExtra("mega_info", magazineDetail);
        // Forwards the static flag as it stands when commit is tapped.
        intent.putExtra("is_have_storageId", haveGroupId);
        // This extra is included only in edit mode.
        if (fromEdit) {
            intent.putExtra("is_edit_hor_magazine", editHorMagazine);
        }
        intent.setClass(UploadMagazineContentActivity.this, ImageCropActivity.class);
        startActivityForResult(intent, cropRequestCode);
    }

    /**
     * Handles the album picker, the crop screen and the material picker with independent checks on
     * request and result codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any album result that carries data is accepted, whatever its result code.
        if (requestCode == albumRequestCode && data != null) {
            albumImages = (ArrayList<AlbumUploadImage>) data.getSerializableExtra("imgs_choosed");
            // The small image is used only if its path is non-null and the file exists; otherwise
            // the big image is used, for example when getUrl_small returns null.
            selectedImage = albumImages.get(0);
            String path = selectedImage.getUrl_small();
            if (path == null ||  !(new File(path)).exists()) {
                path = selectedImage.getUrl_big();
            }
            Glide.with(activity)
                    .load("file://" + path)
                    .asBitmap()
                    .dontAnimate()
                    .into(new BitmapTarget(previewImage) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            loadingDialog.show();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            loadingDialog.dismiss();
                        }

                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            magazinePic.setImageBitmap(resource);
                            picLoaded = true;
                            if (titleFilled && contentFilled) {
                                canSubmit = true;
                                commitButton.setBackgroundResource(R.drawable.round_red);
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            loadingDialog.dismiss();
                        }
                    });
        }

        // Result codes 18 and 22 close this screen and hand the same data to its caller; any other
        // crop result leaves the screen open.
        if (requestCode == cropRequestCode && resultCode == cropResultCodeDone) {
            setResult(cropResultCodeDone, data);
            finish();
        }

        if (requestCode == cropRequestCode && resultCode == cropResultCodeOther) {
            setResult(cropResultCodeOther, data);
            finish();
        }

        // The url extra is shown directly in magazinePic, while image_url becomes the big URL that
        // commit crops.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == 1010) {
            String url = data.getStringExtra("url");
            Glide.with(activity)
                    .load(url)
                    .dontAnimate()
                    .into(magazinePic);

            // The returned selection replaces picInfos and becomes the next preselection for the
            // material picker.
            picInfos = (ArrayList<PicInfo>) data.getSerializableExtra("imgs_choosed");

            selectedImage = new AlbumUploadImage();
            selectedImage.setUrl_big(data.getStringExtra("image_url"));
            // The detail object's selection is updated only if it already held one.
            if (magazineDetail != null && magazineDetail.getSelectMaterialPic() != null) {
                //说明已经选择了，设置一下
                magazineDetail.setSelectMaterialPic(picInfos);
            }
            // The first chosen material is loaded into previewImage to set picLoaded; unlike the
            // other loads, this one shows no loading dialog.
            PicInfo picInfo = picInfos.get(0);
            String path = picInfo.url;
            Glide.with(activity)
                    .load(path)
                    .asBitmap()
                    .dontAnimate()
                    .into(new BitmapTarget(previewImage) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);

                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                        }

                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            magazinePic.setImageBitmap(resource);
                            picLoaded = true;
                            if (titleFilled && contentFilled) {
                                canSubmit = true;
                                commitButton.setBackgroundResource(R.drawable.round_red);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }
                    });

        }

    }

    /**
     * Writes the same keys that loadSavedState reads; picker selections, selectedImage and the
     * readiness flags are not written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", magazineType);
        // Saves the title and content fields as they were loaded, not the text currently typed in
        // the edits.
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putString("magazine_pic", magazinePicUrl);
        outState.putString("j_id", jId);
        outState.putString("storage_id", storageId);
        outState.putString("month", month);
        outState.putString("day", day);
        outState.putInt("font_style", fontStyle);
        outState.putBoolean("is_from_edit", fromEdit);
        outState.putBoolean("is_edit_hor_magazine", editHorMagazine);
        outState.putString("link_type", linkType);
        outState.putString("edit_uid", editUid);
        outState.putString("edit_username", editUsername);
        outState.putBoolean("isAdd", isAdd);
        outState.putSerializable("mega_info", magazineDetail);
    }
}
