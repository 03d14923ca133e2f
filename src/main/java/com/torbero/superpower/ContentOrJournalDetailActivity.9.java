package com.torbero.superpower;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.danmu.DanmuView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import unnamed.ActivityTransitions;
import unnamed.ImageLoader2;
import com.bumptech.glide.request.target.Target;
import unnamed.KeyboardWatcher;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import unnamed.LoginDialogHelper;
import unnamed.RequestListener2;
import unnamed.ScreenUtils;
import unnamed.ViewHolder;

public class ContentOrJournalDetailActivity extends BaseNormalActivity implements MyPlayerViewDetail.PlayerCallback {

    private static final String HISTORY_KEY = "history_key";

    public static final String STORAGE_KEY = "storage";
    public static final String STORY_KEY = "story";

    public static final String JSON_STR_KEY = "json_str";

    public static final String KEY_DEFAULT = "default";


    public static final String SHOW_GUIDE_KEY = "show_guide";

    public static final String isCommentKey = "is_comment";

    private static final int PAGE_TYPE_B = 200;

    private static final int PAGE_TYPE_C = 300;

    private Activity activity;

    private ExpandableListView expandableListView;

    private String contentId;

    private int contentType;

    private ContentOrJournal contentOrJournal;

    private List<ImageInfo> imageInfos;

    private boolean isDataLoaded;

    private LinearLayout bottomLayout;

    private View commentBar;

    private EditText danmuInputBox;

    private KeyboardWatcher keyboardWatcher;

    private PublicIconView userIconView;

    private boolean pendingAutoScroll;

    private DanmuView danmuView2;

    private boolean isCommentFromItem;

    private CommentDataInfo selectedComment;

    JSONArray jsonArray;

    private boolean showDanmu=true;

    /**
     * Adapter for the detail list. It binds the journal poster, the content header with the danmu
     * input, story comments and image items, and caches scaled image sizes on each ImageInfo.
     */
    class DetailAdapter extends BaseExpandableListAdapter {

        private static final int defaultCount=10;

        boolean isExpanded;

        private boolean isDisplayed;

        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * This is read once when the adapter is created. Later screen-width changes are not picked
         * up by bindImageItem.
         */
        private final int screenWidth = ScreenUtils.getScreenWidth(activity);

        private void bindPoster(View posterLayout, Journal data) {
            ImageView posterView = (ImageView) posterLayout.findViewById(com.torbero.superpower.R.id.iv_cover);
            final int mMaxW = ScreenUtils.getScreenWidth(activity);
            // A poster is never wider than half the screen. For example, a 1080 px screen gives a
            // 540 px cap.
            final int mPosterMaxW = mMaxW / 2;
            AbsListView.LayoutParams magazineLayoutParams = new AbsListView.LayoutParams(mMaxW,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            posterLayout.setLayoutParams(magazineLayoutParams);
            List<ImageInfo> imageInfos = data.getImageInfos();
            if (imageInfos != null && imageInfos.size() > 0) {
                final ImageInfo imageInfo = imageInfos.get(0);
                // A known size is scaled to the cap. An unknown size (either side 0 or less) falls
                // to the fixed-height layout in the else branch.
                if (imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                    // isResize makes the scaling run once per ImageInfo. The scaled size
                    // overwrites the original width and height, so this branch only ever sees the
                    // first values.
                    if (!imageInfo.isResize) {
                        int width = imageInfo.getWidth();
                        int tem = width;
                        int height = imageInfo.getHeight();
                        if (width > mPosterMaxW) {
                            width = mPosterMaxW;
                            // Height keeps the aspect ratio. For example, 1200x900 with a 540 cap
                            // becomes 540x405. Images already at or under the cap keep their size.
                            height = (int) (height * 1.f / (tem * 1.f / mPosterMaxW));
                        }
                        imageInfo.setWidth(width);
                        imageInfo.setHeight(height);
                        imageInfo.isResize = true;
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageInfo.getWidth(),
                            imageInfo.getHeight());
                    // The poster is indented 16dp from the left in both branches.
                    layoutParams.leftMargin = ScreenUtils.dip2px(activity, 16.0f);
                    posterView.setLayoutParams(layoutParams);
                    ImageLoader2.showWithCenterCrop(activity, imageInfo.getShow_url(), posterView,
                            new RequestListener2<String, GlideDrawable>() {

                                @Override
                                public boolean onException(Exception e, String s, Target<GlideDrawable> target,
                                                           boolean b) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable glideDrawable, String s,
                                                               Target<GlideDrawable> target, boolean b, boolean b1) {
                                    // The flag is set only on a successful load. openPosterPreview
                                    // checks it before opening the preview.
                                    imageInfo.isLoadComplate = true;
                                    return false;
                                }
                            });
                } else {
                    // Width -1 is MATCH_PARENT. Height is the half-screen cap divided by
                    // 0.6666667. For example, a 540 cap gives 810 px.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) (mPosterMaxW
                            * 1.0f / 0.6666667f));
                    layoutParams.leftMargin = ScreenUtils.dip2px(activity, 16.0f);
                    posterView.setLayoutParams(layoutParams);
                    ImageLoader2.showWithCenterCrop(activity, imageInfo.getShow_url(), posterView,
                            new RequestListener2<String, GlideDrawable>() {

                                @Override
                                public boolean onException(Exception e, String s, Target<GlideDrawable> target,
                                                           boolean b) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable glideDrawable, String s,
                                                               Target<GlideDrawable> target, boolean b, boolean b1) {
                                    imageInfo.isLoadComplate = true;
                                    return false;
                                }
                            });
                }
            }
            posterView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openPosterPreview(view, data);
                }
            });
        }

        private void openPosterPreview(View view, Journal data) {
            ArrayList<ImageInfo> datas = ((ArrayList<ImageInfo>) data.getImageInfos());
            if (datas != null && datas.size() > 0) {
                // The preview opens only once the first image has finished loading. Otherwise taps
                // do nothing.
                if (datas.get(0).isLoadComplate) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int y = location[1];
                    // The poster's on-screen position and size are passed so the preview can start
                    // its animation from the tapped view. overridePendingTransition(0, 0) then
                    // suppresses the default activity transition.
                    Bundle anim_data = new Bundle();
                    anim_data.putInt("INTENT_IMAGE_X_TAG", location[0]);
                    anim_data.putInt("INTENT_IMAGE_Y_TAG", y);
                    anim_data.putInt("INTENT_IMAGE_W_TAG", view.getWidth());
                    anim_data.putInt("INTENT_IMAGE_H_TAG", view.getHeight());
                    Intent intent = new Intent();
                    intent.setClass(activity, PreviewPictureActivity.class);
                    intent.putExtra("id", contentId);
                    intent.putExtra("type", contentType);
                    intent.putExtra("images", datas);
                    intent.putExtra("anim_data", anim_data);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        }


        private void bindStoryItem(ViewHolder viewHolder, final DetialItem data) {

            PublicIconView iconView = viewHolder.getPublicIconView(com.torbero.superpower.R.id.piv_icon);
            CommentDataInfo story = data.getStory();
            final CurrentUser currentUser = story.getFrom_user();
            ImageLoader2.showAsBitmap(activity, currentUser.getHead_pic(), iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity, currentUser.getSupercript(), iconView.getSubscriptView());
            viewHolder.getTextView(com.torbero.superpower.R.id.tv_writer)
                    .setText(currentUser.getUsername());
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("user_flag", currentUser);
                    ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, v);
                }
            });
            viewHolder.getTextView(com.torbero.superpower.R.id.tv_content).setText(story.getContent());
            viewHolder.getView(com.torbero.superpower.R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping an item opens the comment options only when the item has no desc.
                    if (TextUtils.isEmpty(data.getDesc())) {
                        // This marks that the options dialog came from a list item rather than
                        // elsewhere.
                        isCommentFromItem = true;
                        openCommentDialog(data.getStory());
                    }
                }
            });
        }

        private void openCommentDialog(CommentDataInfo item) {
            if (item != null) {
                // The comment is kept in selectedComment before launching, so the PAGE_TYPE_C
                // result can act on it. A null item leaves the previous selection untouched.
                selectedComment = item;
                Intent intent = new Intent(activity, CommentOptionDialogActivity.class);
                intent.putExtra("can_del", selectedComment.isCan_del());
                startActivityForResult(intent, PAGE_TYPE_C);
                overridePendingTransition(0, 0);
            }
        }

        private void bindContentInfo(ViewHolder viewHolder, final Content data) {
            initMusicView(viewHolder.getView(com.torbero.superpower.R.id.lay_item),
                    data);
            bindContent(data);
            bindDanmuInput(viewHolder, data);
        }

        private void bindContentBody(ViewHolder viewHolder, Content data) {
            bindLyricsViews(viewHolder.getView(com.torbero.superpower.R.id.lay_item), data);
            bindContentDesc(viewHolder);
            bindAuthors(data);
            bindLyrics(data);
        }

        private void bindDanmuInput(ViewHolder viewHolder, final Content data) {
            danmuView2 = (DanmuView) viewHolder.getView(com.torbero.superpower.R.id.danmuView);
            userIconView = viewHolder.getPublicIconView(com.torbero.superpower.R.id.userIconView);
            danmuInputBox = viewHolder.getEditText(com.torbero.superpower.R.id.danmuInputBox);
            danmuInputBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch marks the input as expanded. Returning false lets the EditText still
                    // handle the touch and take focus.
                    isExpanded = true;
                    return false;
                }
            });
            danmuInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // While the input has focus, both the comment bar and the bottom layout are
                    // hidden. onKeyboardClosed restores only the bottom layout.
                    if (hasFocus) {
                        commentBar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            });
            // If the view is rebound while the input is expanded, focus is requested again.
            if (isExpanded) {
                danmuInputBox.requestFocus();
            }
            viewHolder.getView(com.torbero.superpower.R.id.sendDanmuView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sending requires a logged-in user. Otherwise the login dialog opens with
                    // request code PAGE_TYPE_B and the text stays in the box.
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity, PAGE_TYPE_B);
                    } else {
                        String text = danmuInputBox.getText().toString().trim();
                        // Input is trimmed, so whitespace-only text sends nothing.
                        if (!TextUtils.isEmpty(text)) {
                            // The box is cleared and unfocused first. The danmu is then shown
                            // locally and reported together with the danmu view's current time.
                            danmuInputBox.setText("");
                            danmuInputBox.clearFocus();
                            danmuView2.addDanmuku(text);
                            reportVideoProgress(text, danmuView2.getCurrentTime());
                        }
                    }
                }
            });
            keyboardWatcher = new KeyboardWatcher(ContentOrJournalDetailActivity.this,
                    findViewById(com.torbero.superpower.R.id.keyboardWatcherView), new KeyboardWatcher.KeyboardToggleListener() {
                @Override
                public void onKeyboardShown(int keyboardSize) {
                    System.out.println("键盘弹起");
                }

                @Override
                public void onKeyboardClosed() {
                    // On keyboard close the expanded state is reset and the list scrolls back to
                    // the top.
                    danmuInputBox.clearFocus();
                    commentBar.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    isExpanded = false;
                    expandableListView.smoothScrollToPositionFromTop(0, 0);
                }
            });
        }

        private void bindImageItem(ViewHolder viewHolder, ImageInfo data) {
            ImageView imageView = viewHolder.getImageView(com.torbero.superpower.R.id.iv_picture);
            ImageView gif_flag = (ImageView) viewHolder.getView(com.torbero.superpower.R.id.iv_gif_falg);
            WebView webView = viewHolder.getWebView(com.torbero.superpower.R.id.iv_web_view);
            final int position = data.position;
            // The displayed size is computed once and stored in resizeW and resizeH. The original
            // width and height are kept and still used for the Meizu check and the WebView scale.
            if (!data.isResize) {
                int width = data.getWidth();
                int tem = width;
                int height = data.getHeight();
                // Every image is fitted to the full screen width, up or down. For example, on a
                // 1080 px screen, 2160x1000 becomes 1080x500 and 540x300 becomes 1080x600.
                if (width > screenWidth) {
                    width = screenWidth;
                    height = (int) (height * 1.f / (tem * 1.f / screenWidth));
                } else if (width < screenWidth) {
                    width = screenWidth;
                    height = (int) (height * (screenWidth * 1.f / tem));
                }
                data.setResizeW(width);
                data.setResizeH(height);
                data.isResize = true;
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(data.getResizeW(), data.getResizeH());
            DanmuView danmuView = (DanmuView) viewHolder.getView(com.torbero.superpower.R.id.danmuView);
            // The danmu overlay gets exactly the scaled image size, so danmu coordinates line up
            // with the picture.
            danmuView.setLayoutParams(layoutParams);
            // This tests the original height, not the resized one.
            if (data.getHeight() > 4096 && Build.BRAND.startsWith("Meizu")) {
                //为了兼容魅族，使用webview代替图片
                imageView.setVisibility(View.GONE);
                // The initial scale is a percentage that fits the page to the screen width. For
                // example, screen 1080 and image width 720 give 150.
                webView.setInitialScale(ScreenUtils.getScreenWidth(activity) * 100 / data.getWidth());
                WebSettings ws = webView.getSettings();
                ws.setJavaScriptCanOpenWindowsAutomatically(true);
                ws.setDomStorageEnabled(true);
                ws.setAppCacheEnabled(true);
                ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                ws.setUseWideViewPort(true);
                ws.setLoadWithOverviewMode(true);
                webView.loadUrl(data.getShow_url());
                webView.setOnTouchListener(new View.OnTouchListener() {
                    public float startY;
                    public float startX;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float x = event.getX();
                        float y = event.getY();
                        // Returning true consumes every touch, so the WebView never handles the
                        // gestures itself. This listener only detects taps.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                this.startX = x;
                                this.startY = y;
                                break;
                            case MotionEvent.ACTION_UP:
                                float dy = y - startY;
                                // Only vertical movement is measured. An up event within 10 px of
                                // the down point counts as a tap, whatever the horizontal
                                // movement.
                                if (Math.abs(dy) < 10) { //点击事件
                                    Intent intent = new Intent();
                                    intent.setClass(activity, PreviewPictureActivity.class);
                                    intent.putExtra("images", ((ArrayList<ImageInfo>) imageInfos));
                                    intent.putExtra("is_from_magezine", true);
                                    intent.putExtra("id", contentId);
                                    intent.putExtra("type", contentType);
                                    // The save permission is passed only when the item is of type
                                    // 1. It is true only when allow_save equals "1".
                                    if (contentOrJournal.type == 1) {
                                        intent.putExtra("arrow_sava", contentOrJournal.content.getAllow_save()
                                                .equals("1"));
                                    }
                                    // The preview opens at this image's position within the full
                                    // imageInfos list.
                                    intent.putExtra("position", position);
                                    startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                }
                                this.startX = 0;
                                this.startY = 0;
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                webView.setWebViewClient(new ImageWebViewClient(data) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Danmu is loaded only if the ImageInfo carried by the client still has
                        // the position captured at bind time.
                        if (position == this.imageInfo.position) {
                            loadDanmuJson(danmuView, this.imageInfo);
                        }
                    }
                });
            } else {
                if (data.isGif()) {
                    gif_flag.setVisibility(View.VISIBLE);
                } else {
                    gif_flag.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setLayoutParams(layoutParams);
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader2.showWithGifAsBitmap(activity, data.getShow_url(), imageView, new ImageLoadListener(data) {
                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b1) {
                        // This applies the same position check as the WebView path before loading
                        // danmu into this item's overlay.
                        if (this.imageInfo.position == position) {
                            loadDanmuJson(danmuView, imageInfo);
                        }
                        // The flag is consumed by the first image that finishes loading, so the
                        // guide popup shows at most once per set flag.
                        if (pendingAutoScroll) {
                            pendingAutoScroll = false;
                            showGuidePopup();
                        }
                        return false;
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, PreviewPictureActivity.class);
                        intent.putExtra("images", ((ArrayList<ImageInfo>) imageInfos));
                        intent.putExtra("is_from_magezine", true);
                        intent.putExtra("id", contentId);
                        intent.putExtra("type", contentType);
                        if (contentOrJournal.type == 1) {
                            intent.putExtra("arrow_sava", contentOrJournal.content.getAllow_save().equals("1"));
                        }
                        intent.putExtra("position", position);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                });
            }
        }

        private void loadDanmuJson(DanmuView danmuView, ImageInfo imageInfo) {
            // jsonArray holds one danmu JSON string per image position. A missing array, an empty
            // array or an out-of-range position loads nothing.
            if (jsonArray != null && jsonArray.length() > 0 && imageInfo.position < jsonArray.length()) {
                String json_str = jsonArray.optString(imageInfo.position);
                // An empty entry leaves the overlay unchanged. Otherwise the danmu is laid out
                // against the scaled size and the current showDanmu setting.
                if (!TextUtils.isEmpty(json_str)) {
                    danmuView.setImageListDanmuJson(json_str, imageInfo.getResizeW(), imageInfo.getResizeH(), showDanmu);
                }
            }
        }

    }

    /**
     * This bitmap load listener carries the ImageInfo it was created for, so onResourceReady can
     * compare positions. Failures return false and leave handling to the loader.
     */
    abstract class ImageLoadListener implements RequestListener2<String, Bitmap> {

        public ImageInfo imageInfo;

        public ImageLoadListener(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
            return false;
        }
    }

    /**
     * This WebViewClient carries the ImageInfo it was created for, so onPageFinished can check the
     * item position before loading danmu.
     */
    abstract class ImageWebViewClient extends WebViewClient {
        public ImageInfo imageInfo;

        public ImageWebViewClient(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }
    }
}
