package com.torbero.superpower;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.SurfaceViewplayer.PlayerController;
import com.torbero.sp.adapter.MaterailPagerAdapter;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Answer;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DetailItemGroup;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.CircleImageView;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.danmu.DanmuView;
import com.torbero.sp.views.danmu.DanmuViewDetail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.PrefsUtils;
import unnamed.UrlUtils;
import unnamed.JournalDetailPopupWindow;
import unnamed.ResourceHolder;
import unnamed.ShareError;
import unnamed.RequestListener2;
import unnamed.PlayerFacade;
import unnamed.AnswerAdapter;
import unnamed.MusicSourceFetcher;
import unnamed.ApiUrls;
import unnamed.ContentActions;
import unnamed.NetworkHelper;
import unnamed.JsonApiCallback;
import unnamed.EmptyApiCallback;
import unnamed.LoginDialogHelper;
import unnamed.KeyboardWatcher;
import unnamed.ToastUtils;
import com.bumptech.glide.request.target.Target;

/**
 * Detail page for a content item (type 1) or a journal (any other type). It also receives player
 * callbacks from the video view.
 */
public class ContentOrJournalDetailActivity extends BaseNormalActivity implements MyPlayerViewDetail.PlayerCallback {

    /**
     * This client carries the ImageInfo of the image it loads, so subclasses can tell which image
     * a callback belongs to.
     */
    abstract class ImageWebViewClient extends WebViewClient {

        public ImageInfo imageInfo;

        public ImageWebViewClient(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

    }

    /**
     * This listener carries the ImageInfo of the image it loads for the same reason.
     */
    abstract class ImageLoadListener implements RequestListener2<String, Bitmap> {

        public ImageInfo imageInfo;

        public ImageLoadListener(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // A failed image load returns false, so subclasses only need to handle the success
            // path.
            return false;
        }
    }

    /**
     * 配置文件中的key
     */
    private static final String HISTORY_KEY = "history_key";
    public static final String CONTENT_KEY = "content";
    public static final String STORAGE_KEY = "storage";
    /**
     * 12 * 1000 = 12000 milliseconds.
     */
    private static final int TIMEOUT_LONG = 12 * 1000;
    /**
     * 10 * 1000 = 10000 milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;
    public static final String STORY_KEY = "story";
    public static final String JSON_STR_KEY = "json_str";
    public static final String ID_KEY = "id";
    public static final String POSITION_KEY = "position";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DEFAULT = "default";
    public static final String SHOW_GUIDE_KEY = "show_guide";
    public static final String IS_COMMENT_KEY = "is_comment";
    /**
     * playerView is static, so the handler reads it without an activity reference, and the last
     * instance to assign it wins.
     */
    static MyPlayerViewDetail playerView;
    private static final int REQUEST_CODE_100 = 100;
    private static final int REQUEST_CODE_200 = 200;
    private static final int REQUEST_CODE_300 = 300;
    private static final int REQUEST_CODE_400 = 400;
    private boolean hasStarted;
    private List<DetailItemGroup> detailGroups;
    private Activity activity;
    // 详情列表
    private ExpandableListView expandableListView;
    private DetailAdapter adapter;
    /**
     * json格式的数据
     */
    private String jsonStr;
    /**
     * 内容的Id
     */
    private String contentId;
    /**
     * 内容的类型
     */
    private int contentType;
    private ContentActions contentApi;
    private InputMethodManager inputMethodManager;
    private ContentOrJournal contentOrJournal;
    private GroupInfo2 groupInfo;
    private List<ImageInfo> imageInfos;
    private String extraInfo;
    private boolean isPraised;
    private boolean isRecommended;
    private boolean isShared;
    // 重新请求详情时是否需要重建分组列表
    private boolean isDataReloadNeeded;
    private ArrayList<DetialItem> detailItems;
    private LinearLayout topContentLayout;
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;
    private View videoView;
    /**
     * 评论输入框
     */
    private EditText commentInput;
    private ImageView videoStartButton;
    private ViewPager imagePager;
    private LinearLayout indicatorLayout;
    private MaterailPagerAdapter pagerAdapter;
    private ImageView[] indicatorViews;
    private View pagerLayout;
    private boolean isPagerShown;
    private int pagerIndex;
    private DetailItemGroup currentGroup;
    private TextView titleView;
    // 点赞用户列表
    private List<CurrentUser> praiseUsers;
    private boolean isLoadingMore;
    private long lastUpdateTime;
    private int scrollOffset;
    private int scrollPosition;
    private boolean isMusicPrepared;
    private DanmuViewDetail danmuView;
    private View bottomBar;
    private View danmuFullInputLayout;
    private boolean isDanmuPrepared;
    private boolean isFullScreen;
    private EditText danmuFullInputBox;
    private EditText danmuInputBox;
    private KeyboardWatcher keyboardWatcher;
    private PublicIconView userIconView;
    private boolean pendingAutoScroll;
    private DetailItemGroup authorGroup;
    private DetailItemGroup praiseGroup;
    private TextView commentCountView;
    private TextView praiseCountView;
    private View commentAnchor;
    private DetailItemGroup commentGroup;
    private DetailItemGroup contentGroup;
    private LayoutInflater layoutInflater;
    private int commentCount;
    /**
     * 作者名
     */
    private TextView authorNameView;
    private TextView sendButton;
    private DetialItem addStoryItem;
    private List<Answer> answers;
    private AnswerAdapter answerAdapter;
    private List<DetialItem> commentInputItems;
    private List<DetialItem> commentItems;
    private boolean isAwaitingReload;
    private boolean isCommentLoaded;
    private String commentTargetId;
    private View authorsLayout;
    private PublicIconView groupIconView;
    private TextView groupNameView;
    private TextView groupDescView;
    private SimpleUser author;
    private CircleImageView authorAvatarView;
    private TextView musicTitleView;
    private TextView musicSingerView;
    private TextView nowProgressView;
    private SeekBar musicProgressBar;
    private TextView musicDurationView;
    private TextView nowLrcView;
    private TextView nextLrcView;
    private TextView musicSourceTextView;
    private ViewGroup.LayoutParams lyricLayoutParams;
    private int lyricCollapsedHeight;
    private int lyricExpandedHeight;
    private ValueAnimator lyricAnimator;
    private View lyricContainer;
    private MusicStatusReceiver musicReceiver;
    private boolean isReceiverRegistered;
    private PlayerFacade musicPlayer;
    private MusicSourceFetcher audioHelper;
    private String musicUrl;
    private View danmuLayout;
    private List<DetialItem> hotComments;
    private DanmuView danmuDisplayView;
    private int videoWidth;
    private int videoHeight;
    private ImageView backButton;
    private ImageView shareButtonView;
    private ImageView musicPlayButton;
    private boolean isMusicPlaying;
    private int musicDuration;
    private ClipboardManager clipboardManager;
    private boolean isCopyMenuShown;
    private JournalDetailPopupWindow journalPopupWindow;
    private CommentDataInfo commentDataInfo;
    private ImageView posterView;
    private LinearLayout musicInfoLayout;
    private RelativeLayout musicPanelLayout;
    private RelativeLayout posterBox;
    private RelativeLayout lyricLayout;
    private ImageView discView;
    private ImageView discBgView;
    private ImageView backgroundMusicView;
    private ImageView musicLoadingView;
    private ImageView musicFinishView;
    JSONArray jsonArray;
    boolean isVideoShown;
    PlayerController playerController;
    View headerView;
    ObjectAnimator rotateAnimator;
    float rotateDegree;
    /**
     * -1 means no position was passed in.
     */
    private int currentPosition = -1;
    /**
     * Comment paging cursor. "0" means start from the first page, and it is reset on every reload.
     */
    private String lastCommentId = "0";
    private boolean hasMoreComments = true;
    private boolean isDanmuInputShown = false;
    View.OnClickListener sendDanmuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.sendDanmuView:
                case R.id.sendDanmuFullView:
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity, 200);
                        return;
                    }
                    // 输入框通过tag绑定在发送按钮上
                    EditText editora = (EditText) v.getTag();
                    String argh = editora.getText().toString().trim();
                    if (TextUtils.isEmpty(argh)) {
                        ToastUtils.showShortToast(activity, "请输入弹幕内容");
                        return;
                    }
                    // Danmu display is turned on so the item just sent can be seen.
                    playerController.setDanmuToggleState(true);

                    editora.setText("");
                    editora.clearFocus();
                    danmuView.addDanmuku(argh);
                    // The new danmu is added locally first, then reported with the danmu view's
                    // current playback time.
                    reportVideoProgress(argh, danmuView.getCurrentTime());
                    // Only the full-screen send button also closes the full-screen input and
                    // resumes playback.
                    if (v.getId() == R.id.sendDanmuFullView) {
                        playerListener.onHideDanmuInput();
                    }

                    break;
                case R.id.hideDanmuImputView:
                    danmuFullInputBox.clearFocus();
                    danmuFullInputLayout.setVisibility(View.GONE);
                    playerController.setVisibility(View.VISIBLE);
                    playerController.start();
                    danmuView.resume();
                    danmuView.show();
                    break;
                default:
                    break;
            }
            // The keyboard is hidden after every click handled here, including the default branch.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    };
    PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {
        @Override
        public void onSendDanmu() {
            playerController.hide();
            danmuFullInputLayout.setVisibility(View.VISIBLE);
            danmuFullInputBox.requestFocus();
            inputMethodManager.showSoftInput(danmuFullInputBox, InputMethodManager.SHOW_IMPLICIT);
            playerController.pause();
            danmuView.hide();
            danmuView.pause();
        }

        @Override
        public void onDanmuToggle() {
            if (danmuView.isShown()) {
                danmuView.hide();
            } else {
                danmuView.show();
            }

        }

        @Override
        public void onFullScreen(boolean isFullScreen) {
            // The bottom bar is hidden only in full screen. Danmu is shown but left paused until
            // pauseToggle resumes it.
            bottomBar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
            danmuFullInputLayout.setVisibility(View.GONE);
            playerController.show();
            danmuView.show();
            danmuView.pause();

        }

        @Override
        public void pauseToggle(boolean isPause) {
            if (isPause) {
                danmuView.pause();
            } else {
                // On resume the danmu layer is made visible again before resuming, since the user
                // may have hidden it.
                if (!danmuView.isShown()) {
                    danmuView.show();
                }
                danmuView.resume();
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }

        @Override
        public void seekTo(int pos) {
            // A seek is passed to the danmu layer only once it is prepared.
            if (danmuView.isPrepared()) {
                danmuView.seekTo(pos);
            }
        }

        @Override
        public void restart() {
        }

        @Override
        public void onComlate() {
            // The danmu layer is rewound to 0, paused and hidden so a replay starts from the first
            // item.
            danmuView.seekTo(0);
            danmuView.pause();
            danmuView.hide();

        }

        @Override
        public void onHideDanmuInput() {
            danmuFullInputBox.clearFocus();
            danmuFullInputLayout.setVisibility(View.GONE);
            playerController.start();
            danmuView.resume();
            danmuView.show();
        }

        @Override
        public void hideFullInputView() {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            danmuFullInputLayout.setVisibility(View.GONE);
        }

    };

    /**
     * Any message starts the shared player. The message content is ignored, and nothing happens if
     * playerView is null.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (playerView != null) {
                playerView.start();
            }
        }
    };

    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The start button is handled before the login check, and the comment button skips
            // that check too. Every other button needs a logged-in user.
            if (v.getId() == R.id.video_start) {
                startPlayVideo(contentOrJournal.content.getPlay_key(), contentOrJournal.content.getNow_time());
                playerController.setTitle(contentOrJournal.content.getTitle());
                return;
            } else if (SuperPowerApplication.currentUser == null && v.getId() != R.id.tv_bottom_comment) {
                // Both the login dialog, with code 200, and the login popout are triggered.
                LoginDialogHelper.showValidateLoginDialog(activity, 200);
                UrlUtils.StaticPopOutLogin("fromPraise", activity);
                return;
            }

            switch (v.getId()) {
                case R.id.tv_bottom_recommend:
                    recommendContent();
                    break;
                case R.id.tv_bottom_comment:
                    scrollToBottom();
                    break;
                case R.id.tv_bottom_praise:
                    praise(1);
                    break;
                default:
                    break;

            }
        }
    };
    private boolean isLyricsExpandedFlag = false;
    private boolean isSeeking = false;
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_back:
                case R.id.video_back:
                    onBackPressed();
                    break;

                case R.id.iv_share:
                case R.id.video_share:
                    shareCurrent();
                    break;

                case R.id.iv_music_play:
                    playCurrentContent();
                    break;

                case R.id.iv_get_music_source:
                    // The music source is fetched again only when content is loaded, and play
                    // state is reset first.
                    if (contentOrJournal != null && contentOrJournal.content != null) {
                        updatePlayState(false);
                        checkNetworkAndPlay(contentOrJournal.content);
                    }
                    break;

                case R.id.expent_the_lyrics:
                    // 展开或收起歌词
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // isLyricsExpandedFlag selects collapse or expand. The toggle runs 100
                            // ms after the click.
                            if (isLyricsExpandedFlag) {

                                collapseLyrics();
                            } else {

                                expandLyrics();
                            }
                        }
                    }, 100);

                    break;

                default:
                    break;
            }
        }
    };
    private boolean showDanmu = true;
    private boolean isMusicLoaded = false;
    /**
     * Share callbacks only report the outcome with a short toast.
     */
    ResourceHolder shareListener = new ResourceHolder() {

        @Override
        public void onCancel() {
            ToastUtils.makeText(activity, "取消分享，\n", 0).show();
        }

        @Override
        public void onComplete(Object response) {
            ToastUtils.makeText(activity, "分享成功，\n", 0).show();
        }

        @Override
        public void onError(ShareError error) {
            ToastUtils.makeText(activity, "分享失败，\n", 0).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window format is set before setContentView so the layout is inflated into a
        // translucent window.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        activity = this;
        setContentView(R.layout.activity_detail_page);
        // hasStarted and isAwaitingReload are read only from the intent. After the activity is
        // recreated they keep their default of false.
        if (savedInstanceState == null) {
            jsonStr = getIntent().getStringExtra(JSON_STR_KEY);
            contentId = getIntent().getStringExtra(ID_KEY);
            contentType = getIntent().getIntExtra(KEY_TYPE, 0);
            currentPosition = getIntent().getIntExtra(POSITION_KEY, -1);
            hasStarted = getIntent().getBooleanExtra(IS_COMMENT_KEY, false);
            isAwaitingReload = hasStarted;
        } else {
            jsonStr = savedInstanceState.getString(JSON_STR_KEY);
            contentId = savedInstanceState.getString(ID_KEY);
            contentType = savedInstanceState.getInt(KEY_TYPE);
            currentPosition = savedInstanceState.getInt(POSITION_KEY, -1);
        }
        // With no id the page toasts and finishes before any view or adapter is created, so
        // nothing below may assume those fields are set on this path.
        if (TextUtils.isEmpty(contentId)) {
            ToastUtils.showShortToast(activity, getString(R.string.error_content_already_del));
            finish();
        } else {
            // The guide auto-scroll defaults to true when the preference has never been written.
            pendingAutoScroll = PrefsUtils.getBoolean(activity, SHOW_GUIDE_KEY, true);
            contentApi = new ContentActions(activity);
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            initViews();
            bindListeners();
            initData();
        }
    }

    private void initData() {
        // Cached JSON from the intent is bound first so the page can show content at once. The
        // detail request below always runs, and a parse error is only logged.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                bindData(new JSONObject(jsonStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loadPraiseData();
    }

    /**
     * 请求详情数据
     */
    private void loadPraiseData() {

        if (!TextUtils.isEmpty(contentId)) {
            adapter.setLoading(true);

            // With contentType 1, id "42" and no logged-in user, the URL is CONTENT_DETAIL_URL +
            // "&id=42&order=praise&entrance=default" + sensor data + "&need_praise=1&sign=…". Any
            // other contentType uses JOURNAL_DETAIL_URL.
            StringBuilder sb = new StringBuilder();
            if (contentType == 1) {
                sb.append(ApiUrls.CONTENT_DETAIL_URL);
            } else {
                sb.append(ApiUrls.JOURNAL_DETAIL_URL);
            }

            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            }

            sb.append("&id=").append(contentId);
            sb.append("&order=").append("praise");
            sb.append("&entrance=").append(getIntent().getStringExtra(KEY_DEFAULT) == null ? "default" : getIntent().getStringExtra(KEY_DEFAULT));
            sb.append(UrlUtils.getSensorData(activity));
            sb.append("&need_praise=1");

            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                // The sign is computed over everything appended so far, so it must be the last
                // parameter: anything added after it is not covered. If encoding fails, the
                // request is sent without a sign.
                sb.append("&sign=").append(sign);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {

                        // On a reload the group list is rebuilt around contentGroup alone, and the
                        // comment cursor goes back to "0" so paging restarts from the first page.
                        if (isDataReloadNeeded) {
                            detailGroups = new ArrayList<>();
                            lastCommentId = "0";
                            detailGroups.add(contentGroup);
                        }

                        bindData(result);
                    } else {
                        ToastUtils.showShortToast(activity, msg);
                        finish();
                    }
                }

                @Override
                public void onFinished() {
                    // The loading state is cleared here rather than in the success or failure
                    // branches, so it is reset on both paths.
                    adapter.setLoading(false);
                }

                @Override
                public void onFailed(Object error) {

                }
            });
        }
    }

    /**
     * 请求列表数据，结果保存在 jsonArray 中
     */
    private void loadCommentData() {

        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.MODULE_LIST_URL);
        sb.append("&id=").append(contentId);

        // Module 1 is used for contentType 1 and module 2 for everything else, matching the URL
        // choice in loadPraiseData.
        if (contentType == 1) {
            sb.append("&module=").append("1");
        } else {
            sb.append("&module=").append("2");
        }

        sb.append("&limit=").append("15");

        // Each response replaces jsonArray instead of appending to it, at most 15 items per
        // request. This request carries no sign, and a failure leaves the previous array as it
        // was.
        NetworkHelper.get(this, sb, new JsonApiCallback() {

            @Override
            public void onSuccessed(JSONObject result, String msg) {

                jsonArray = result.optJSONArray("data");

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
