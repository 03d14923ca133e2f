/*
 * Shows one content item (contentType 1) or journal (any other type) as an expandable list of
 * typed rows, with comments, stories, praise and sharing, and for some content a music or video
 * player with danmu. onCreate reads the id, type and optional preview JSON from the intent or
 * saved state, then runs initViews, bindListeners and initData in that order. initData binds the
 * preview JSON at once and requests the full detail, whose reply goes through bindData into
 * detailGroups before refreshView redraws. The inner DetailAdapter renders detailGroups plus one
 * footer group that pages in comments, the action methods edit those lists and counters before
 * notifying it, and music state is shared through the global PlayData and PlayerState objects and
 * kept in step by MusicStatusReceiver broadcasts.
 */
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
import unnamed.ShareResponseListener;
import unnamed.ShareError;
import com.bumptech.glide.request.RequestListener;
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
import android.media.MediaPlayer;
import android.view.MotionEvent;
import com.torbero.sp.entity.Content;
import unnamed.EntityParser;
import unnamed.ScreenUtils;
import unnamed.TipDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import com.baidu.mobstat.StatService;
import unnamed.AlertDialog2;
import unnamed.ImageLoader2;
import unnamed.MusicUtils;
import unnamed.NetworkUtils;
import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import java.text.DecimalFormat;
import unnamed.QQShareApi;
import unnamed.TextExpressionAdapter;
import unnamed.AppConstants;
import unnamed.CommentInfo;
import unnamed.IdTypeInfo;
import unnamed.IdTypePair;
import android.content.IntentFilter;
import android.widget.PopupWindow;
import android.widget.Toast;
import unnamed.ActivityLauncher;
import android.animation.AnimatorSet;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import unnamed.BlurUtils;
import unnamed.PlayData;
import unnamed.PlayerState;
import unnamed.ShareUtils;
import unnamed.VisibilityFlag;
import android.content.BroadcastReceiver;
import android.widget.BaseExpandableListAdapter;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.ShareContent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import unnamed.ViewHolder;
import android.text.Spanned;
import android.widget.ListView;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Question;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import unnamed.ClickableTagSpan;
import unnamed.ImageCompressor;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import unnamed.ActivityTransitions;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import android.view.View.OnClickListener;
import com.torbero.sp.views.MultiTagView;
import com.torbero.sp.views.SpanableTextView;


/**
 * Implements the player callback so the embedded MyPlayerViewDetail can report fullscreen changes
 * through onScaleChange and playback events through onStart, onPause and the buffering methods.
 * The activity is registered as that callback in initVideoPlayer.
 */
public class ContentOrJournalDetailActivity extends BaseNormalActivity implements MyPlayerViewDetail.PlayerCallback {

    /**
     * Carries the ImageInfo it was built for, so the onPageFinished override in bindImageItem can
     * compare this image's position with the row's position and load danmu only for the row that
     * still shows that image.
     */
    abstract class ImageWebViewClient extends WebViewClient {

        public ImageInfo imageInfo;

        public ImageWebViewClient(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

    }

    /**
     * Glide listener that keeps the ImageInfo of the row it was created for. onException returns
     * false, so Glide goes on with its own failure handling and only the onResourceReady override
     * written in bindImageItem adds behavior.
     */
    abstract class ImageLoadListener implements RequestListener<String, Bitmap> {

        public ImageInfo imageInfo;

        public ImageLoadListener(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * 配置文件中的key
     */
    private static final String HISTORY_KEY = "history_key";
    public static final String CONTENT_KEY = "content";
    public static final String STORAGE_KEY = "storage";
    private static final int TIMEOUT_LONG = 12 * 1000;
    private static final int TIMEOUT = 10 * 1000;
    public static final String STORY_KEY = "story";
    public static final String JSON_STR_KEY = "json_str";
    public static final String ID_KEY = "id";
    public static final String POSITION_KEY = "position";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DEFAULT = "default";
    /**
     * Preference key for whether the image-danmu guide popup is still due; onCreate reads it into
     * pendingAutoScroll with true as the default, and showGuidePopup writes it back.
     */
    public static final String SHOW_GUIDE_KEY = "show_guide";
    /**
     * Intent flag read only on a fresh start; when true, hasStarted and isAwaitingReload are set
     * so the first refreshView that sees story items scrolls past the content rows.
     */
    public static final String IS_COMMENT_KEY = "is_comment";
    /**
     * Static, so it outlives one activity instance; onDestroy stops and clears it only when it is
     * still the view inside this activity's videoView, and playHandler checks it for null before
     * starting.
     */
    static MyPlayerViewDetail playerView;
    /**
     * These four codes match the literal 100, 200, 300 and 400 values and the PAGE_TYPE constants
     * that onActivityResult tests.
     */
    private static final int REQUEST_CODE_100 = 100;
    private static final int REQUEST_CODE_200 = 200;
    private static final int REQUEST_CODE_300 = 300;
    private static final int REQUEST_CODE_400 = 400;
    private boolean hasStarted;
    /**
     * Groups drawn by DetailAdapter; the adapter reports one group more than this list holds and
     * treats index size() as the loading footer.
     */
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
    /**
     * Items of the story group. bindData clears and refills this same list instead of replacing
     * it, and deleteComment and updateStory edit it in place, so currentGroup keeps pointing at
     * the list on screen.
     */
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
    private View danmuFullInputLayout;
    private boolean isDanmuPrepared;
    private boolean isFullScreen;
    private EditText danmuFullInputBox;
    private EditText danmuInputBox;
    private KeyboardWatcher keyboardWatcher;
    private PublicIconView userIconView;
    /**
     * True while the one-time guide popup is still to be shown; the first loaded image row sets it
     * false and then calls showGuidePopup, which saves that false value, so later launches skip
     * the guide.
     */
    private boolean pendingAutoScroll;
    private DetailItemGroup authorGroup;
    private DetailItemGroup praiseGroup;
    private TextView commentCountView;
    private TextView praiseCountView;
    private View commentAnchor;
    private DetailItemGroup commentGroup;
    private DetailItemGroup contentGroup;
    private LayoutInflater layoutInflater;
    /**
     * Total comment count from the detail reply; sending adds one, deleting subtracts one without
     * going below zero, and updateCounters prints it in thousands with a k above 1000.
     */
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
    /**
     * Set from IS_COMMENT_KEY, or after a comment is sent while the comment group is not yet
     * shown; refreshView consumes it once and scrolls instead of doing a plain redraw.
     */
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
    /**
     * Per-image danmu arrays filled by loadCommentData; loadDanmuJson reads the entry whose index
     * equals the image's position, so the array order must match imageInfos.
     */
    JSONArray jsonArray;
    boolean isVideoShown;
    PlayerController playerController;
    View headerView;
    ObjectAnimator rotateAnimator;
    float rotateDegree;
    /**
     * List position of this item in the screen that opened it, -1 when none was passed; praise
     * posts an IdTypeInfo event only when it is zero or more, and bindContent copies it onto the
     * content.
     */
    private int currentPosition = -1;
    /**
     * Paging cursor for comments; "0" means no comment page is loaded, which makes the footer
     * request the whole detail through loadPraiseData instead of the next page through
     * loadComments.
     */
    private String lastCommentId = "0";
    /**
     * While true the footer row is shown and starts the next load when drawn; each comment reply
     * replaces it with its have_next value.
     */
    private boolean hasMoreComments = true;
    private boolean isDanmuInputShown = false;
    /**
     * Shared by the inline send button, the fullscreen send button and the hide button of the
     * fullscreen input. Each send button carries its own EditText as a view tag, set in
     * initDanmuViews, so one handler serves both inputs.
     */
    View.OnClickListener sendDanmuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.sendDanmuView:
                case R.id.sendDanmuFullView:
                    // Request code 200 makes onActivityResult reload the detail and the user icon
                    // after a successful login.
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
                    // Switches the controller's danmu toggle on before the new line is added
                    // locally and sent to the server with the current danmu time.
                    playerController.setDanmuToggleState(true);

                    editora.setText("");
                    editora.clearFocus();
                    danmuView.addDanmuku(argh);
                    reportVideoProgress(argh, danmuView.getCurrentTime());
                    // The fullscreen path also runs onHideDanmuInput, which hides the fullscreen
                    // input and restarts the paused video and danmu.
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
            // Runs after every branch, including unknown ids, so the soft keyboard is closed after
            // any click on these views.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    };
    /**
     * Controller callbacks that keep danmuView in step with the video: pausing, resuming, seeking
     * and completion are mirrored on the danmu layer, and the fullscreen input is shown or hidden
     * around them.
     */
    PlayerController.PlayerListener playerListener = new PlayerController.PlayerListener() {
        @Override
        public void onSendDanmu() {
            // Opening the fullscreen input pauses both the video and the danmu layer, so nothing
            // moves while the user types; onHideDanmuInput or the hide button starts both again.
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
            // Hides the bottom bar in fullscreen and shows it otherwise, closes any open
            // fullscreen input, and leaves danmu visible but paused until pauseToggle resumes it.
            bottomLayout.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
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
                // On resume the danmu layer is shown again if it was hidden, then resumed, and the
                // keyboard is closed so it does not cover the video.
                if (!danmuView.isShown()) {
                    danmuView.show();
                }
                danmuView.resume();
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }

        @Override
        public void seekTo(int pos) {
            // Seeking before the danmu data is prepared is skipped; the prepared listener in
            // initVideoPlayer starts danmu later.
            if (danmuView.isPrepared()) {
                danmuView.seekTo(pos);
            }
        }

        @Override
        public void restart() {
        }

        @Override
        public void onComlate() {
            // At the end of the video, danmu is rewound to zero, paused and hidden, ready for a
            // replay from the start.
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
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            danmuFullInputLayout.setVisibility(View.GONE);
        }

    };

    /**
     * Passed to setVideoPath in startPlayVideo; any message starts playback, and the null check
     * covers onDestroy having cleared the static playerView before the message arrives.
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

    /**
     * The video start button is handled before the login check, so starting playback never needs a
     * login; every other button except the comment count requires a logged-in user.
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.video_start) {
                startPlayVideo(contentOrJournal.content.getPlay_key(), contentOrJournal.content.getNow_time());
                playerController.setTitle(contentOrJournal.content.getTitle());
                return;
            } else if (SuperPowerApplication.currentUser == null && v.getId() != R.id.tv_bottom_comment) {
                LoginDialogHelper.showValidateLoginDialog(activity, 200);
                // Shows the login dialog with request code 200 and also calls the
                // StaticPopOutLogin helper with the fromPraise tag before returning.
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
    private boolean isLyricsExpanded = false;
    private boolean isSeeking = false;
    /**
     * Shared by the back, share, music play, music source and lyrics buttons of the page, video
     * and music views; the back and share ids from the page and from the video overlay lead to the
     * same actions.
     */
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

                // Resets the play state to stopped first, then checks the network before fetching
                // the music source and playing.
                case R.id.iv_get_music_source:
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

                            // isLyricsExpanded selects collapse or expand. The toggle runs 100
                            // ms after the click.
                            if (isLyricsExpanded) {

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
     * Used for QQ zone sharing from DetailAdapter and for results routed back through
     * onActivityResult with request code 10103; each outcome only shows a short toast.
     */
    ShareResponseListener shareListener = new ShareResponseListener() {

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

    /**
     * Restored state carries only the preview JSON, id, type and list position, so hasStarted and
     * isAwaitingReload stay false after a restore and the opening scroll is not repeated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        activity = this;
        setContentView(R.layout.activity_detail_page);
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
        // An empty id shows a toast and finishes before any views or data are set up, so none of
        // the later setup methods run in that case.
        if (TextUtils.isEmpty(contentId)) {
            ToastUtils.showShortToast(activity, getString(R.string.error_content_already_del));
            finish();
        } else {
            // The three init calls must stay in this order: initViews creates the adapter, list
            // and input views, bindListeners registers on EventBus and wires them, and initData
            // binds data that reads those views.
            pendingAutoScroll = PrefsUtils.getBoolean(activity, SHOW_GUIDE_KEY, true);
            contentApi = new ContentActions(activity);
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            initViews();
            bindListeners();
            initData();
        }
    }

    /**
     * Binding the intent's JSON first gives an immediate preview; that pass drops the danmu JSON
     * and leaves out comments and praise, and the server request that follows fills them in. A
     * malformed preview is skipped and only the request runs.
     */
    private void initData() {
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

        // Builds the detail URL for content or journal from contentId, the logged-in user, praise
        // ordering, the entrance extra and sensor data, signs it, and binds the reply. A flag of 1
        // goes to bindData; any other flag shows the server message and closes the page.
        if (!TextUtils.isEmpty(contentId)) {
            // Marks the adapter as loading, which stops the footer row from starting another
            // request until onFinished clears it.
            adapter.setLoading(true);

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
            // Entrance is the KEY_DEFAULT extra when given, else the literal "default".
            sb.append("&entrance=").append(getIntent().getStringExtra(KEY_DEFAULT) == null ? "default" : getIntent().getStringExtra(KEY_DEFAULT));
            sb.append(UrlUtils.getSensorData(activity));
            sb.append("&need_praise=1");

            // The sign is computed over the whole URL built so far and must be appended last; if
            // encoding fails the request goes out unsigned.
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {

                        // Set by a successful login result; the list is seeded with the existing
                        // content group and the comment cursor reset before bindData rebuilds the
                        // groups.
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
                    adapter.setLoading(false);
                }

                @Override
                public void onFailed(Object error) {

                }
            });
        }
    }

    /**
     * 重新请求当前内容的详情
     */
    private void loadCurrentContent() {
        loadPraiseData();
    }

    private void openAuthorProfile(String userId) {
        openUserProfile(userId);
    }

    /**
     * 请求列表数据，结果保存在 jsonArray 中
     */
    private void loadCommentData() {

        // Requests up to 15 entries, module 1 for content and 2 for journals, without a sign. It
        // is called from bindData only when the item has images, and the redraw on success lets
        // image rows read their danmu from the new array.
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.MODULE_LIST_URL);
        sb.append("&id=").append(contentId);

        if (contentType == 1) {
            sb.append("&module=").append("1");
        } else {
            sb.append("&module=").append("2");
        }

        sb.append("&limit=").append("15");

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
    public static final String isCommentKey = "is_comment";

    private List<DetialItem> commentList;
    private boolean hideDividerLine;
    private int praiseCount;
    private View commentBar;


    /**
     * Taken from can_add_story in the detail reply; when true the add-story row ends the story
     * group, and updateStory sets it false once a story is added.
     */
    private boolean canAddStory;
    /**
     * Set on the first touch of a danmu input and cleared when the login dialog closes or the
     * keyboard closes; bindMusicViews refocuses the input if it is still set when the header is
     * rebuilt.
     */
    boolean isInputFocusPending;
    private DanmuView danmuView2;
    private ImageView attentionView;
    private RelativeLayout guideLayout;
    private View loadButton;

    /**
     * Guards initVideoPlayer, because bindData runs once for the preview JSON and again for the
     * server reply and the player must be inflated only once.
     */
    private boolean videoInitialized;
    private boolean isFullscreen = false;
    private String module;
    /**
     * Set for music content, for any item with images and for type-1 journals; for music it makes
     * sure the header and music body row are added only on the first bind.
     */
    private boolean hasImageContent = false;

    /**
     * Rebuilds the page model from one detail object: it parses a Content or Journal and fills
     * contentGroup in a fixed order (music body, title, authors, images or magazine, description,
     * tags). When binding the preview JSON it stops after refreshView; otherwise it also appends
     * the praise, group card and share rows and builds the story and comment groups with their
     * counts and paging cursor.
     */
    private void bindData(JSONObject json) {
        loadButton.setVisibility(View.GONE);
        // Clearing instead of replacing keeps the same list object the adapter reads.
        if (detailGroups == null) {
            detailGroups = new ArrayList<>();
        }else {
            detailGroups.clear();
        }

        String title = null;
        String desc = "";
        List<SimpleUser> authors = null;
        List<String> tags = null;

        contentOrJournal = new ContentOrJournal();
        contentOrJournal.type = contentType;

        if (1 == contentType) {
            contentOrJournal.content = EntityParser.parseContent(json);
            // Only the preview bind has jsonStr set, so danmu JSON is dropped from the preview and
            // kept from the server reply.
            if (!TextUtils.isEmpty(jsonStr)) {
                contentOrJournal.content.setDanmuJson(null);
            }
            contentId = contentOrJournal.content.getId();
            groupInfo = contentOrJournal.content.getGroupInfo();
            String create_time = contentOrJournal.content.getCreate_time();
            author = contentOrJournal.content.getSimpleUser();

            title = contentOrJournal.content.getTitle();
            desc = contentOrJournal.content.getDescription();
            authors = contentOrJournal.content.getAuthor();
            tags = contentOrJournal.content.getTags();
            imageInfos = contentOrJournal.content.getImageInfos();
            contentOrJournal.content.setJson(json.toString());
            module = "content";
            headerView.setVisibility(View.VISIBLE);
        } else {
            contentOrJournal.journal = EntityParser.parseJournal(json);
            contentId = contentOrJournal.journal.getId();
            groupInfo = contentOrJournal.journal.getGroupInfo();
            String create_time = contentOrJournal.journal.getCreate_time();
            author = contentOrJournal.journal.getSimpleUser();
            title = contentOrJournal.journal.getTitle();
            // Journals of android_type 1 show their text in the large title row; all other
            // journals show it as the description row.
            if (contentOrJournal.journal.getAndroid_type() == 1) {
                hasImageContent = true;
                title = contentOrJournal.journal.getContent();
            } else {
                desc = contentOrJournal.journal.getContent();
            }
            tags = contentOrJournal.journal.getTips();
            imageInfos = contentOrJournal.journal.getImageInfos();
            module = "storage";
        }

        contentGroup = new DetailItemGroup();
        contentGroup.type = 1;

        commentList = new ArrayList<>();

        // Question journals (android_type 6) get a single type-14 row and lose the share icon; the
        // share row is also left out further down.
        if (2 == contentType && 6 == contentOrJournal.journal.getAndroid_type()) {
            DetialItem detialItem = new DetialItem();
            detialItem.type = 14;
            detialItem.setGroupInfo(groupInfo);
            detialItem.setJournal(contentOrJournal.journal);
            commentList.add(detialItem);
            contentGroup.setDetialItems(commentList);

            detailGroups.add(contentGroup);

            findViewById(R.id.iv_share).setVisibility(View.GONE);

        } else {

            // 如果是音乐文章，先加音乐区域
            if (1 == contentType && contentOrJournal.content.getAndroid_type() == 12) {

                // hasImageContent stops a second bind from adding a second music header and body
                // row.
                if (!hasImageContent) {
                    hasImageContent = true;
                    addMusicHeader(contentOrJournal.content);

                    DetialItem detialItem = new DetialItem();
                    detialItem.type = 18;
                    detialItem.setContent(contentOrJournal.content);
                    commentList.add(detialItem);
                    // For music the authors appear inside the music body row, so this flag
                    // suppresses the separate type-5 authors row and later hides the divider line
                    // in group-info rows.
                    hideDividerLine = true;
                }
            }

            // 添加视频view
            else if (1 == contentType && contentOrJournal.content.getAndroid_type() == 11) {
                if (!videoInitialized) {
                    videoInitialized = true;
                    initVideoPlayer();
                    // The top guide layout is hidden because the video takes the top of the page.
                    guideLayout.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(title)) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 3;
                detialItem.setTitle(title);
                commentList.add(detialItem);
            }

            if (authors != null && !authors.isEmpty() && !hideDividerLine) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 5;
                detialItem.setAuthors(authors);
                commentList.add(detialItem);
            }

            if (imageInfos != null && !imageInfos.isEmpty()) {
                hasImageContent = true;
                // Fetches the per-image danmu while the rows are built; with preview JSON this
                // runs on both binds.
                loadCommentData();

                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageInfo imageInfo = imageInfos.get(i);
                    imageInfo.position = i;
                    DetialItem detialItem = new DetialItem();
                    // Journals of android_type 4 become poster rows (type 11) and every other
                    // image becomes a plain image row (type 8); for example a poster journal with
                    // three images yields three type-11 rows.
                    if (contentType == 2) {
                        if (contentOrJournal.journal.getAndroid_type() == 4) {
                            detialItem.type = 11;
                        } else {
                            detialItem.type = 8;
                        }
                        detialItem.setJournal(contentOrJournal.journal);
                    } else {
                        detialItem.type = 8;
                    }

                    detialItem.setImageInfo(imageInfo);
                    commentList.add(detialItem);
                }
            } else if (contentType == 2 && contentOrJournal.journal.getAndroid_type() == 5) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 12;
                detialItem.setJournal(contentOrJournal.journal);
                commentList.add(detialItem);
            }

            if (!TextUtils.isEmpty(desc)) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 4;
                detialItem.setDesc(desc);
                commentList.add(detialItem);
            }

            if (tags != null && !tags.isEmpty()) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 2;
                detialItem.setTags(tags);
                commentList.add(detialItem);
            }

            contentGroup.setDetialItems(commentList);
            detailGroups.add(contentGroup);

        }

        // Two lists back the comment group: commentItems for hot order and commentInputItems for
        // time order. Each keeps the input row at index 0, which is why new comments go in at
        // index 1, praise toggling starts at 1 and a size of 1 counts as empty.
        commentGroup = new DetailItemGroup();
        commentGroup.type = 4;
        commentGroup.setTitle(getString(R.string.text_all_comment));
        commentItems = new ArrayList<>();
        commentInputItems = new ArrayList<>();

        commentGroup.setDetialItems(commentItems);

        DetialItem detialItem = new DetialItem();
        detialItem.type = 7;
        detialItem.isCommentInput = true;
        commentInputItems.add(detialItem);

        // The preview bind clears jsonStr so the next bind takes the full path, and draws only the
        // content group; the comment group is not yet in detailGroups, which handleCommentResult
        // relies on to decide whether to reload.
        if(!TextUtils.isEmpty(jsonStr)) {
            jsonStr = null;
            refreshView();
        }else {
            // 点赞
            JSONArray jsonArray = json.optJSONArray("praise_uid");
            // The praisers row (type 17) is added before the group card (type 16) only when the
            // reply lists praisers; praise later inserts it just before type 16 when the first
            // praise arrives.
            praiseUsers = EntityParser.parseCurrentUsers(jsonArray);
            if (praiseUsers != null) {
                DetialItem detialItem1 = new DetialItem();
                detialItem1.type = 17;
                detialItem1.setPraiseUsers(praiseUsers);
                commentList.add(detialItem1);
            }

            DetialItem detialItem2 = new DetialItem();
            detialItem2.type = 16;
            commentList.add(detialItem2);


            if (2 != contentType || contentOrJournal.journal.getAndroid_type() != 6) {
                detialItem2 = new DetialItem();
                detialItem2.type = 15;
                commentList.add(detialItem2);
            }

            // 群信息
            if (1 == contentType) {
                // Content replies keep the group under "group" and journal replies under
                // "group_info"; this replaces the group info taken from the parsed entity.
                groupInfo = EntityParser.parseGroupInfo2(json.optJSONObject("group"));
            } else {
                groupInfo = EntityParser.parseGroupInfo2(json.optJSONObject("group_info"));
            }

            // Has an effect only once a group card or group-info row has been bound and set
            // attentionView.
            updateFollowButton();

            boolean is_top = json.optBoolean("is_top");
            boolean can_del = json.optBoolean("can_del");
            boolean can_set_top = json.optBoolean("can_set_top");

            commentCount = json.optInt("comment_num");
            praiseCount = json.optInt("praise_num");
            isPraised = json.optBoolean("is_praise");
            // The recommendation state is stored on the content entity only; updateCounters reads
            // it from there.
            boolean isRecommended = json.optBoolean("is_recommended");
            if (1 == contentType) {
                contentOrJournal.content.setComment_num(commentCount);
                contentOrJournal.content.setPraise_num(praiseCount);
                contentOrJournal.content.setIs_praise(isPraised);
                contentOrJournal.content.setIs_top(is_top);
                contentOrJournal.content.setCan_del(can_del);
                contentOrJournal.content.setCan_set_top(can_set_top);
                contentOrJournal.content.setIs_recommended(isRecommended);

            } else {
                contentOrJournal.journal.setComment_num(commentCount);
                contentOrJournal.journal.setPraise_num(praiseCount);
                contentOrJournal.journal.setIs_praise(isPraised);

                contentOrJournal.journal.setIs_top(is_top);
                contentOrJournal.journal.setCan_del(can_del);
                contentOrJournal.journal.setCan_set_top(can_set_top);
            }

            canAddStory = json.optBoolean("can_add_story");
            // The story group is added on every full bind even when empty; the adapter draws its
            // title only when it has items.
            currentGroup = new DetailItemGroup();
            currentGroup.type = 2;
            currentGroup.setTitle(getResources().getString(R.string.text_creation_story));

            if (detailItems == null) {
                detailItems = new ArrayList<>();
            }else {
                detailItems.clear();
            }
            currentGroup.setDetialItems(detailItems);
            detailGroups.add(currentGroup);

            addStoryItem = new DetialItem();
            addStoryItem.type = 13;
            addStoryItem.setDesc(getResources().getString(R.string.text_add_story));

            JSONArray storyArray = json.optJSONArray(STORY_KEY);

            List<CommentDataInfo> storys = EntityParser.parseComments(storyArray);
            if (storys != null && !storys.isEmpty()) {
                for (CommentDataInfo comment : storys) {
                    detialItem = new DetialItem();
                    detialItem.type = 6;
                    detialItem.setStory(comment);
                    detailItems.add(detialItem);
                }
            }

            // The add-story row goes last, after the parsed stories.
            if (canAddStory) {
                if (!detailItems.contains(addStoryItem)) {
                    detailItems.add(addStoryItem);
                }
            }

            if (!detailGroups.contains(commentGroup)) {
                detailGroups.add(commentGroup);
            }

            // The current comment list is emptied and reseeded with a fresh input row before the
            // first page is appended, so a reload does not repeat comments.
            commentGroup.getDetialItems().clear();
            DetialItem commentInputItem = new DetialItem();
            commentInputItem.type = 7;
            commentInputItem.isCommentInput = true;
            commentGroup.getDetialItems().add(commentInputItem);

            JSONObject commentJson = json.optJSONObject("all_comments");
            if(commentJson != null) {
                JSONArray commentArray = commentJson.optJSONArray("list");

                List<CommentDataInfo> comments = EntityParser.parseComments(commentArray);
                if (comments != null && !comments.isEmpty()) {
                    for (int i = 0; i < comments.size(); i++) {
                        DetialItem detailItem = new DetialItem();
                        detailItem.type = 7;
                        detailItem.setCommentDataInfo(comments.get(i));
                        commentGroup.getDetialItems().add(detailItem);
                    }
                }

                // When the reply has no all_comments object, the cursor and have_next keep their
                // previous values.
                lastCommentId = commentJson.optString("last_id");
                hasMoreComments = commentJson.optBoolean("have_next");
            }
            updatePraiseTitle();
            updateCommentTitle();

            refreshView();
        }
    }

    /**
     * Builds the music header: initMusicView finds the player views, bindMusicViews wires the
     * danmu input, and bindContent fills them. It runs inside bindData before refreshView first
     * sets the adapter.
     */
    private void addMusicHeader(Content view) {
        View view1 = View.inflate(activity, R.layout.detail_music, null);
        initMusicView(view1, view);
        bindMusicViews(view1, view);
        bindContent(view);
        expandableListView.addHeaderView(view1);
    }

    /**
     * Wires the danmu input of the music header: touching it asks for login once, focusing it
     * hides the bars, sending adds the line locally and reports it with the danmu time, and a new
     * KeyboardWatcher restores the bars when the keyboard closes.
     */
    private void bindMusicViews(View view, Content content) {
        danmuView2 = (DanmuView) view.findViewById(R.id.danmuView);

        userIconView = (PublicIconView) view.findViewById(R.id.userIconView);
        updateUserIcon();
        userIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SuperPowerApplication.currentUser != null) {
                    openPersonalPage(userIconView,SuperPowerApplication.currentUser);
                } else {
                    LoginDialogHelper.showValidateLoginDialog(activity, 200);
                }

            }
        });

        danmuInputBox = (EditText) view.findViewById(R.id.danmuInputBox);
        danmuInputBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returns false so the EditText still handles the touch; the pending flag keeps
                // the login dialog from opening again on every touch until it is closed.
                if (!isInputFocusPending) {
                    isInputFocusPending = true;
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity, 200, new TipDialog.OnCloseListener() {
                            @Override
                            public void onClose() {
                                isInputFocusPending = false;
                            }
                        });
                    }
                }

                return false;
            }


        });
        danmuInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    commentBar.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        // A header rebuilt while the user was typing gets focus back.
        if (isInputFocusPending) {
            danmuInputBox.requestFocus();
        }

        view.findViewById(R.id.sendDanmuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SuperPowerApplication.currentUser == null) {
                    LoginDialogHelper.showValidateLoginDialog(activity, 200);
                } else {
                    String danmuContent = danmuInputBox.getText().toString().trim();
                    if (!TextUtils.isEmpty(danmuContent)) {
                        danmuInputBox.setText("");
                        danmuInputBox.clearFocus();
                        danmuView2.addDanmuku(danmuContent);
                        reportVideoProgress(danmuContent, danmuView2.getCurrentTime());

                        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        // Replaces any earlier watcher held in keyboardWatcher; onDestroy releases only the last
        // one.
        keyboardWatcher = new KeyboardWatcher(this, findViewById(R.id.keyboardWatcherView), new KeyboardWatcher.KeyboardToggleListener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {
                System.out.println("键盘弹起");
            }

            @Override
            public void onKeyboardClosed() {
                danmuInputBox.clearFocus();
                commentBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                isInputFocusPending = false;
                // Posted so the scroll runs after the bars' visibility changes are laid out,
                // bringing the header with the danmu input back into view.
                expandableListView.post(new Runnable() {
                    @Override
                    public void run() {
                        expandableListView.smoothScrollToPositionFromTop(0, 0);
                    }
                });
                isInputFocusPending = false;

            }
        });
    }

    /**
     * For example commentCount 12 gives "12条评论"; zero or less gives the plain all-comments title.
     */
    private void updateCommentTitle() {
        if (commentGroup != null) {
            if (commentCount > 0) {
                commentGroup.setTitle(commentCount + "条评论");
            } else {
                commentGroup.setTitle("全部评论");
            }

        }
    }

    /**
     * Same pattern as updateCommentTitle for the praise group; it does nothing while praiseGroup
     * is null.
     */
    private void updatePraiseTitle() {
        if (praiseGroup != null) {
            if (praiseCount > 0) {
                praiseGroup.setTitle(praiseCount + "个表白");
            } else {
                praiseGroup.setTitle("表白");
            }

        }
    }
    /**
     * 是否显示关注按钮
     */
    private void updateFollowButton() {
        if (attentionView != null) {
            CurrentUser currentUser = SuperPowerApplication.currentUser;
            // The follow icon is updated only when the user is logged out, has no group, or
            // belongs to another group, and it is hidden when the group is already liked; members
            // of this group keep the icon unchanged.
            if (currentUser == null || currentUser.getGroup() == null || !currentUser.isHave_group() || !currentUser.getGroup().getId().equals(groupInfo.getId())) {
                attentionView.setImageResource(R.drawable.home_button_clans_follow);
                attentionView.setVisibility(groupInfo.isIs_like() ? View.GONE : View.VISIBLE);
            }
        }
    }
    /**
     * 是否显示隐藏视频所需要的View
     *
     * @param isFullscreen
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen sizes the video to the whole screen and hides the list, bottom layout, back
        // and bottom-right buttons. Leaving fullscreen keeps the screen width, restores the height
        // to danmuHeight pixels and shows those views again.
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(this);
            params.height = ScreenUtils.getScreenHeight(this);
            videoView.setLayoutParams(params);

            expandableListView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            backButton.setVisibility(View.GONE);
            shareButtonView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(this);
            params.height = danmuHeight;
            videoView.setLayoutParams(params);

            expandableListView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            shareButtonView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause(MediaPlayer mp) {
    }

    @Override
    public void onStart(MediaPlayer mp) {
        // Playback has started, so the controller's loading indicator is hidden.
        playerController.hideLoading();
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {
    }
    private ImageView[] pageIndicators;
    private LinearLayout contentTopLayout;

        private TextView contentTitleView;
    private CommentDataInfo selectedComment;
    private boolean isAdapterSet;
    private boolean isPause;

    private ImageView commentToggle;
    private ViewPager expressionPager;
    private View expressionLayout;
    private View danmuInputLayout;
    /**
     * Height of the 16:9 video area measured in adjustVideoHeight; onScaleChange uses it to
     * restore the non-fullscreen size.
     */
    private int danmuHeight;
    ObjectAnimator animator;

    /**
     * Inflates the video layout into the top area, wires danmu, controller and player callbacks,
     * then starts playback at once on Wi-Fi or after the mobile-data dialog is confirmed. The play
     * key and time come from the parsed content, so bindData must have parsed it first.
     */
    private void initVideoPlayer() {
        View videoLayout=layoutInflater.inflate(R.layout.view_new_journal_video_detail,null);
        initDanmuViews(videoLayout);
        videoView = videoLayout;
        contentTopLayout.addView(videoView);
        playerView = (MyPlayerViewDetail) videoView.findViewById(R.id.videoView);

        adjustVideoHeight();
        videoStartButton = (ImageView) videoView.findViewById(R.id.video_start);
        backButton = (ImageView) videoView.findViewById(R.id.video_back);
        shareButtonView = (ImageView) videoView.findViewById(R.id.video_share);
        backButton.setOnClickListener(clickListener);
        shareButtonView.setOnClickListener(clickListener);

        videoStartButton.setVisibility(View.VISIBLE);
        videoStartButton.setOnClickListener(playClickListener);

        playerController = (PlayerController) videoView.findViewById(R.id.media_controller);
        playerController.setOnDanmuOtpionListener(playerListener);
        playerView.setMediaController(playerController);
        playerView.setVideoViewCallback(this);
        // After completion the start button stays hidden and the controller is hidden; the
        // controller's onComlate callback rewinds the danmu.
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playerController.hide();
                videoStartButton.setVisibility(View.GONE);
            }
        });
        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoStartButton.setVisibility(View.GONE);
                // Resumes danmu when isPause is set, and starts it whenever its data is prepared,
                // so video and danmu begin together.
                if (isPause) {
                    danmuView.resume();
                }

                if (danmuView != null && danmuView.isPrepared()) {
                    danmuView.start();
                }
            }
        });
        // 非wifi网络下显示流量警告
        if(!NetworkUtils.isWifi(ContentOrJournalDetailActivity.this)){
            // On mobile data nothing plays until the continue button is pressed; choosing stop
            // only closes the dialog and leaves the start button visible.
            AlertDialog2.DialogBuilder builder=new AlertDialog2.DialogBuilder(ContentOrJournalDetailActivity.this);
            builder.setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                    .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            videoStartButton.setVisibility(View.GONE);
                            startPlayVideo(contentOrJournal.content.getPlay_key(), contentOrJournal.content.getNow_time());
                            playerController.setTitle(contentOrJournal.content.getTitle());
                        }
                    }).setNegativeButton("停止播放", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }else{
            videoStartButton.setVisibility(View.GONE);
            startPlayVideo(contentOrJournal.content.getPlay_key(), contentOrJournal.content.getNow_time());
            playerController.setTitle(contentOrJournal.content.getTitle());
        }

        // Closing the keyboard leaves the comment bar visible, restarts the video and hides the
        // fullscreen danmu input.
        keyboardWatcher = new KeyboardWatcher(ContentOrJournalDetailActivity.this, findViewById(R.id.keyboardWatcherView), new KeyboardWatcher.KeyboardToggleListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                System.out.println("键盘弹起");
            }

            @Override
            public void onKeyboardClosed() {


                danmuInputBox.clearFocus();
                commentBar.setVisibility(View.GONE);
                commentBar.setVisibility(View.VISIBLE);
                playerController.start();
                danmuFullInputLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Requests the play URL for the video key and time; ak is the MD5 of the MD5 of key plus time,
     * and the sign is appended last. Flag 1 loads the URL and danmu into the player; flag 2 means
     * the server supplies a new now_time, which is stored and the request repeated with it.
     */
    public void startPlayVideo(String play_key, String now_time) {
        MusicUtils.parseCurrentPlayMusic(activity);

        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.VIDEO_PLAY);
        if (!TextUtils.isEmpty(play_key)) {
            sb.append("&key=").append(UrlUtils.encodeParams(play_key));
        }
        if (!TextUtils.isEmpty(contentOrJournal.content.getId())) {
            sb.append("&id=").append(UrlUtils.encodeParams(contentOrJournal.content.getId()));
        }
        sb.append(UrlUtils.getSensorData(activity));
        sb.append("&time=").append(UrlUtils.encodeParams(now_time));
        sb.append("&ak=").append(UrlUtils.getMD5Str(UrlUtils.getMD5Str(play_key + now_time)));
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(ContentOrJournalDetailActivity.this, sb.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if (1 == flag) {
                    if (playerView != null) {
                        playerView.setVideoPath(result.optString("url"), playHandler);
                        danmuView.setDetailVideoDanmuJson(result.optString("danmu"));
                    }
                } else if (2 == flag) {
                    // For example a flag-2 reply with a new now_time T stores T on the content and
                    // requests again, so ak is recomputed from the play key and T.
                    String timeNow = result.optString("now_time");

                    if (contentOrJournal != null &&
                            contentOrJournal.content != null) {
                        contentOrJournal.content.setNow_time(timeNow);
                        startPlayVideo(contentOrJournal.content.getPlay_key(), contentOrJournal.content.getNow_time());
                    }
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posted so the view has been measured; height is width times 9/16, truncated, so a 1080 px
     * width gives 607 px, which is also kept in danmuHeight.
     */
    private void adjustVideoHeight() {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                int width = videoView.getWidth();
                int height = (int) (width * 9f / 16f);
                danmuHeight = height;
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = height;
                videoView.setLayoutParams(params);
                if (playerView != null) {
                    playerView.requestFocus();
                }
            }
        });
    }

    /**
     * Finds the danmu views inside the video layout, ties each send button to its EditText through
     * the view tag, and gives the inline input the same login-on-touch behavior as the music
     * header.
     */
    private void initDanmuViews(View decorView) {
        danmuInputLayout = decorView.findViewById(R.id.danmuInputLayout);
        danmuFullInputLayout = decorView.findViewById(R.id.danmuFullInputLayout);
        danmuView = (DanmuViewDetail) decorView.findViewById(R.id.danmuView);

        danmuInputLayout.findViewById(R.id.sendDanmuView).setOnClickListener(sendDanmuListener);
        View sendView = danmuInputLayout.findViewById(R.id.sendDanmuView);
        sendView.setOnClickListener(sendDanmuListener);
        danmuInputBox = (EditText) danmuInputLayout.findViewById(R.id.danmuInputBox);

        sendView.setTag(danmuInputBox);
        danmuInputBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!isInputFocusPending) {
                    isInputFocusPending=true;
                    if (SuperPowerApplication.currentUser==null) {
                        LoginDialogHelper.showValidateLoginDialog(activity, 200, new TipDialog.OnCloseListener() {
                            @Override
                            public void onClose() {
                                isInputFocusPending=false;
                            }
                        });
                    }
                }
                return false;
            }
        });
        // Only for logged-in users: focus pauses the video and danmu while typing, and losing
        // focus resumes only the danmu; the keyboard watcher restarts the video.
        danmuInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (SuperPowerApplication.currentUser!=null) {
                if (focused) {
                    playerController.pause();
                    danmuView.pause();
                    commentBar.setVisibility(View.GONE);
                    commentBar.setVisibility(View.GONE);
                } else {
                    danmuView.resume();
                }
                }

            }

        });


        View sendFullView = danmuFullInputLayout.findViewById(R.id.sendDanmuFullView);
        sendFullView.setOnClickListener(sendDanmuListener);
        danmuFullInputBox = (EditText) danmuFullInputLayout.findViewById(R.id.danmuFullInputBox);
        sendFullView.setTag(danmuFullInputBox);

        View hideView = danmuFullInputLayout.findViewById(R.id.hideDanmuImputView);
        hideView.setOnClickListener(sendDanmuListener);

        userIconView = ((PublicIconView) decorView.findViewById(R.id.userIconView));

        updateUserIcon();
        userIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SuperPowerApplication.currentUser!=null) {
                    openPersonalPage(userIconView, SuperPowerApplication.currentUser);
                } else {
                    LoginDialogHelper.showValidateLoginDialog(activity, 200);
                }
            }
        });
    }

    /**
     * Shows the logged-in user's head picture and superscript, or the launcher icon when nobody is
     * logged in; called again after a login result.
     */
    private void updateUserIcon() {
        if (SuperPowerApplication.currentUser!=null) {
            ImageLoader2.showAsBitmap(activity, SuperPowerApplication.currentUser.getHead_pic(), userIconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(
                    activity, SuperPowerApplication.currentUser.getSupercript(), userIconView.getSubscriptView());

        }else {
            userIconView.getIconView().setImageResource(R.drawable.ic_launcher);
        }
    }

    /**
     * Posts one danmu line: the text is URL-encoded, module is 1 for content and 2 for journals,
     * and the position is sent in whole seconds, so 65432 ms becomes 65. The callbacks are empty,
     * so a failed post leaves the local line on screen.
     */
    private void reportVideoProgress(String type, long progress) {
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.DANMU_ADD);
        sb.append("&id=").append(contentId);
        sb.append("&content=").append(UrlUtils.encodeParams(type));
        if(contentType==1){
            sb.append("&module=").append("1");
        }else{
            sb.append("&module=").append("2");
        }

        long time = progress / 1000;
        sb.append("&video_time=").append(time + "");
        sb.append(UrlUtils.getSensorData(activity));

        NetworkHelper.get(this, sb, new JsonApiCallback() {
            @Override
            public void onSuccessed(JSONObject result, String msg) {
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Sets the adapter only once, refreshes the group header and bottom counters, then either
     * performs the pending scroll, which redraws after a delay, or redraws at once.
     */
    private void refreshView() {
        if (!isAdapterSet) {
            expandableListView.setAdapter(adapter);
            isAdapterSet = true;
        }
        updateGroupHeader();
        updateCounters();
        if (isAwaitingReload && detailItems != null && !detailItems.isEmpty()) {
            isAwaitingReload = false;
            scrollToBottom();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Video content hides this header because the video fills the top; otherwise it shows the
     * group logo, superscript and name with the publisher line and opens the group page on tap.
     */
    private void updateGroupHeader() {
        if (1 == contentType && contentOrJournal.content.getAndroid_type() == 11) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            ImageLoader2.showAsBitmap(activity, groupInfo.getLogo(), groupIconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity, groupInfo.getSuperscript(), groupIconView.getSubscriptView());
            contentTitleView.setText(groupInfo.getName());
            authorNameView.setText(author.getUsername() + " 发布");


            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupPage(groupInfo
                            , v, "fromContentDetailTop");
                }
            });
        }
    }

    /**
     * Wires the retry button, back button, comment send button, share icon, comment text watcher,
     * expression pager indicator, and the switch between keyboard and expression panel.
     */
    private void bindListeners() {

        // Registers this activity on EventBus.getDefault().
        EventBus.getDefault().register(this);
        // The retry button reloads only when a data connection exists; bindData hides it again on
        // success.
        loadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                } else {
                    v.setVisibility(View.GONE);
                    loadPraiseData();
                }
            }
        });



        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    sendComment(content);
                }
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(clickListener);
        // The send button is activated whenever the input holds any text and deactivated when it
        // is empty.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (TextUtils.isEmpty(text)) {
                    sendButton.setActivated(false);

                } else {
                    sendButton.setActivated(true);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        expressionPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });

        // Focusing the text input closes the expression panel and the expression toggle opens it,
        // so the two do not stay open together.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    toggleInputPanel(false);
                }
            }
        });
        commentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInputPanel(true);
            }
        });
    }

    /**
     * pageIndicators exists only when there are two or more expression pages, since add_points is
     * skipped for a single page.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < pageIndicators.length; i++) {
            if (i == position)
                pageIndicators[i].setBackgroundResource(R.drawable.red);
            else
                pageIndicators[i].setBackgroundResource(R.drawable.red_general);
        }
    }

    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {// 隐藏输入法
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * When showing, the keyboard is hidden first, the panel is made visible after 200 ms, and at
     * 400 ms it is shown again with a 200 ms slide-up from its own measured height. Hiding simply
     * sets it gone.
     */
    private void toggleInputPanel(boolean show) {
        if (show) {
            if (inputMethodManager.isActive() && activity.getCurrentFocus() != null) {
                //隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentInput.clearFocus();
                    expressionLayout.requestFocus();
                    expressionLayout.setVisibility(View.VISIBLE);
                }
            }, 200);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentInput.clearFocus();
                    expressionLayout.requestFocus();
                    expressionLayout.setVisibility(View.VISIBLE);
                    TranslateAnimation animation = new TranslateAnimation(0, 0, expressionLayout.getHeight(), 0);
                    animation.setDuration(200);
                    expressionLayout.clearAnimation();
                    expressionLayout.setAnimation(animation);
                    animation.start();
                }
            }, 400);
        } else {
            expressionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logged-out users go to login; otherwise the input bar closes, a progress dialog shows and a
     * signed POST adds the comment, with to_uid set when a comment is selected as the reply
     * target. Success inserts the comment and bumps the count; the server message is shown either
     * way.
     */
    private void sendComment(String content) {
        if (SuperPowerApplication.currentUser == null) {
            StatService.onEvent(activity, "count_of_comment_login", "评论跳登陆", 1);
            LoginDialogHelper.showValidateLoginDialog(activity, 200);
        } else {
            hideInputBar();
            showDialog(activity);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.COMMENT_ADD);
            sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            sb.append("&accesskey=").append(SuperPowerApplication.currentUser.getAccesskey());
            sb.append("&id=").append(contentId);
            sb.append(UrlUtils.getSensorData(activity));
            sb.append("&module=").append(module);
            if (SuperPowerApplication.currentUser.getGroup()!=null &&
                    !TextUtils.isEmpty(SuperPowerApplication.currentUser.getGroup().getId())){
                sb.append("&group=").append(SuperPowerApplication.currentUser.getGroup().getId());
            }
            sb.append("&content=").append(UrlUtils.encodeParams(content));
            if (selectedComment != null) {
                sb.append("&to_uid=").append(selectedComment.getFrom_user().getuId());
            }
            try {
                // Here the sign is URL-encoded before it is appended, unlike the detail request.
                String sign = UrlUtils.encodeParams(
                        UrlUtils.processEncodeUrl(sb.toString()));
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            NetworkHelper.post(this, sb.toString(), null, new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        handleCommentResult(result);
                        commentCount++;
                        updateCommentTitle();
                        updateCounters();
                        adapter.notifyDataSetChanged();
                    }
                    ToastUtils.showShortToast(activity, msg);
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }
    }
    float offset;
    JSONArray dataArray;


    private TextView topTitleView;
    private TextView followView;
    private TextView recommendView;
    private View recommendLayout;
    private boolean isCommentInputReset;

    /**
     * While the comment group is not on screen the detail is reloaded and the scroll deferred
     * through isAwaitingReload. Otherwise the new comment goes in at index 1, after the input row,
     * the list scrolls, and the count view and CommentInfo event get commentCount plus one; for
     * example 4 becomes 5 here, and sendComment then sets commentCount to 5.
     */
    private void handleCommentResult(JSONObject json) {
        // Marks the draft as sent, so showReplyInput clears the input next time and onBackPressed
        // does not save it as history.
        isCommentInputReset = true;
        if (!detailGroups.contains(commentGroup)) {
            // reload data from server
            hasMoreComments = false;
            isAwaitingReload = true;

            loadCurrentContent();
        } else {
            CommentDataInfo comment = EntityParser.parseComment(json.optJSONObject("comment"));
            DetialItem detialItem = new DetialItem();
            detialItem.type = 7;
            detialItem.setCommentDataInfo(comment);
            commentGroup.getDetialItems().add(1, detialItem);
            scrollToBottom();
            // update comment count
            int count = commentCount + 1;
            commentCountView.setText(count+"");
            EventBus.getDefault().post(new CommentInfo(contentId, contentType, count));
        }
    }

    /**
     * Posted so it runs after the pending list update; it selects the child just past the content
     * group's rows, for example index 6 when group 0 holds 6 rows, then redraws 200 ms later.
     */
    private void scrollToBottom() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                expandableListView.setSelectedChild(0, contentGroup.getDetialItems().size(), false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        });
    }

    /**
     * Counts above 1000 are divided by 1000 and formatted with at most one decimal, so 1500 gives
     * "1.5k" and 2000 gives "2k", while 1000 stays "1000". The recommend icon is updated only for
     * content, and the bottom bar is shown.
     */
    private void updateCounters() {
        DecimalFormat df=new   DecimalFormat("#.#");
        if (commentCount >1000){
            float newNum=commentCount*1.0f/1000;
            commentCountView.setText(df.format(newNum) + "k");
        }else {
            commentCountView.setText(commentCount + "");
        }

        if (praiseCount >1000){
            float newNum=praiseCount*1.0f/1000;
            followView.setText(df.format(newNum) + "k");
        }else {
            followView.setText(praiseCount + "");
        }

        if (contentType == 1) {
            updateRecommendIcon(contentOrJournal.content.is_recommended());
        }
        updatePraiseIcon(isPraised);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * setCompoundDrawables draws with the drawable's bounds, so the bounds are set to its minimum
     * size before it is attached.
     */
    private void updatePraiseIcon(boolean isPraise){
        if (isPraise) {
            Drawable drawable= getResources().getDrawable(R.drawable.public_button_like_click);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            followView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable= getResources().getDrawable(R.drawable.organize_button_like_black);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            followView.setCompoundDrawables(drawable, null, null, null);
        }
    }
    private void updateRecommendIcon(boolean recommended){
        if (recommended) {
            Drawable drawable= getResources().getDrawable(R.drawable.organize_button_recommend_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            recommendView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable= getResources().getDrawable(R.drawable.organize_button_recommend_black);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            recommendView.setCompoundDrawables(drawable, null, null, null);
        }
        // The recommend button shows only its icon, never a count.
        recommendView.setText("");
    }

    /**
     * Only sets recommended; there is no undo path here. On success the entity is marked, the icon
     * updated and an IdTypePair event posted for other screens; the server message is shown in
     * every case.
     */
    private void recommendContent() {
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity, 200);
                } else {
                    showDialog(activity);
                    contentApi.recommendContent(contentOrJournal.content, new EmptyApiCallback() {

                        @Override
                        public void onSuccessed(int flag, String msg, JSONObject data) {
                            if (1 == flag) {
                                // update icon
                                contentOrJournal.content.setIs_recommended(true);
                                updateRecommendIcon(contentOrJournal.content.is_recommended());
                                EventBus.getDefault().post(
                                        new IdTypePair(contentId, contentOrJournal.type));
                            }
                            ToastUtils.showShortToast(activity, msg);
                        }

                        @Override
                        public void onFinished() {
                            dissMissDialog();
                        }
                    });
        }
    }

    /**
     * The server toggles praise and a flag of 1 mirrors it locally: the flag flips, the current
     * user is added to the front of praiseUsers or removed, the praisers row is created or
     * dropped, and praiseCount moves by one, so 3 unpraised becomes 4 praised. The emoji argument
     * is not used.
     */
    private void praise(int emoji) {

        if (SuperPowerApplication.currentUser == null) {
            StatService.onEvent(activity, "count_of_praise_login", "点赞跳登陆",
                    1);
            LoginDialogHelper.showValidateLoginDialog(activity, 200);
                } else {
                    contentApi.praiseOrNot(contentOrJournal, 1,
                            new EmptyApiCallback() {

                                @Override
                                public void onSuccessed(int flag, String msg, JSONObject data) {
                                    if (1 == flag) {
                                        isPraised = !isPraised;
                                        boolean plus = true;

                                        if (contentOrJournal.type == 1) {
                                            contentOrJournal.content.setIs_praise(isPraised);

                                        } else {
                                            contentOrJournal.journal.setIs_praise(isPraised);

                                        }


                                        if (isPraised) {
                                            // The first praise creates the list and inserts the
                                            // type-17 row just before the group card row.
                                            if (praiseUsers == null) {
                                                praiseUsers = new ArrayList<>();

                                                // insert the praised-users item before the type-16 item
                                                for (int i = 0; i < contentGroup.getDetialItems().size(); i++) {
                                                    DetialItem temp = contentGroup.getDetialItems().get(i);
                                                    if (temp.type == 16) {
                                                        DetialItem detialItem = new DetialItem();
                                                        detialItem.type = 17;
                                                        detialItem.setPraiseUsers(praiseUsers);
                                                        contentGroup.getDetialItems().add(i, detialItem);
                                                        break;
                                                    }
                                                }
                                            }
                                            praiseUsers.add(0, SuperPowerApplication.currentUser);
                                        } else {
                                            for (int i = 0; i < praiseUsers.size(); i++) {
                                                if (SuperPowerApplication.currentUser.getuId().equals(praiseUsers.get(i).getuId())) {
                                                    praiseUsers.remove(i);
                                                    break;
                                                }
                                            }
                                            // When the last praiser is removed the list becomes
                                            // null and its row is removed, matching bindData,
                                            // which adds the row only for a non-null list.
                                            if (praiseUsers.isEmpty()) {
                                                praiseUsers = null;
                                                for (int i = 0; i < contentGroup.getDetialItems().size(); i++) {
                                                    DetialItem detialItem = contentGroup.getDetialItems().get(i);
                                                    if (detialItem.type == 17) {
                                                        contentGroup.getDetialItems().remove(i);
                                                        break;
                                                    }
                                                }
                                            }
                                            plus = false;
                                        }
                                        praiseCount += plus ? 1 : -1;
                                        updatePraiseTitle();
                                        updateCounters();
                                        adapter.notifyDataSetChanged();

                                        if(currentPosition >= 0){
                                            EventBus.getDefault().post(
                                                    new IdTypeInfo(contentId, contentOrJournal.type));
                                        }
                                    }
                                    ToastUtils.showShortToast(activity, msg);
                                }

                                @Override
                                public void onFinished() {
                                    dissMissDialog();
                                }
                            });
        }
    }

    /**
     * Finds the page views and wires the bottom bar; restoreSearchHistory needs contentType,
     * contentId, commentInput and sendButton, and initListView creates the adapter that initData
     * needs.
     */
    private void initViews() {
        loadButton = findViewById(R.id.lay_timeout);

        headerView = findViewById(R.id.layout_image);
        groupIconView = ((PublicIconView) findViewById(R.id.member_icon));
        contentTitleView = (TextView) findViewById(R.id.title);
        authorNameView = (TextView) findViewById(R.id.publisher);



        ImageView moreView = (ImageView) findViewById(R.id.iv_share);
        moreView.setImageResource(R.drawable.public_icon_share_more);
        moreView.setVisibility(View.VISIBLE);
        /* top title */
        topTitleView = (TextView) findViewById(R.id.tv_title);

        topTitleView.setVisibility(View.GONE);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        contentTopLayout = (LinearLayout) findViewById(R.id.content_top);
        guideLayout = (RelativeLayout) findViewById(R.id.layout_top);
        bottomLayout = (LinearLayout) findViewById(R.id.lay_bottom);
        followView = (TextView) findViewById(R.id.tv_bottom_praise);
        commentCountView = (TextView) findViewById(R.id.tv_bottom_comment);
        recommendView = (TextView) findViewById(R.id.tv_bottom_recommend);

        recommendLayout = findViewById(R.id.lay_recommend);
        followView.setOnClickListener(playClickListener);
        commentCountView.setOnClickListener(playClickListener);
        recommendView.setOnClickListener(playClickListener);

        commentBar = findViewById(R.id.lay_input_bar);
        commentInput = (EditText) findViewById(R.id.et_message);
        sendButton = (TextView) findViewById(R.id.bt_send);
        restoreSearchHistory();

        initListView();
        expressionLayout = findViewById(R.id.lay_expression);
        commentToggle = (ImageView) findViewById(R.id.iv_expression);
        expressionPager = (ViewPager) findViewById(R.id.pager_list);
        pointsContainer = (LinearLayout) findViewById(R.id.ll_points);
        pagerAdapter = new MaterailPagerAdapter();
        expressionPager.setAdapter(pagerAdapter);
        initExpressionPages();

    }
    private LinearLayout pointsContainer;

    /**
     * Group clicks are consumed so groups never collapse, and the adapter expands each group while
     * drawing it; any scroll state change closes the comment input bar.
     */
    private void initListView() {

        expandableListView = (ExpandableListView) findViewById(R.id.listView);
        adapter = new DetailAdapter();
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });

        final int[] listViewLoction = new int[2];

        expandableListView.post(new Runnable() {

            @Override
            public void run() {
                expandableListView.getLocationOnScreen(listViewLoction);

            }
        });


        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideInputBar();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

    }

    /** 绘制表情文字和翻页 */
    private void initExpressionPages() {
        // Splits the emoticons into pages of 12: (n - 1) / 12 + 1 pages, so 30 give 3 pages of 12,
        // 12 and 6. An empty list still yields one page, since Java's -1 / 12 is 0.
        List<View> views = new ArrayList<>();
        List<String> yanWenZi_list = getYanWenZi();
        int total_page = (((yanWenZi_list.size() - 1) / 12) + 1);
        for (int cur_page = 0; cur_page < total_page; cur_page++) {
            views.add(buildExpressionPage(cur_page, yanWenZi_list));
        }

        pointsContainer.removeAllViews();
        if (total_page > 1) {
            add_points(total_page, pointsContainer);
        }
        if (pagerAdapter != null && expressionPager != null) {
            pagerAdapter.setData(views);
            expressionPager.setCurrentItem(0);
        }
    }

    /** 绘制小圆点 */
    public void add_points(int total_number, View container) {
        // Adds one dot per page with 10 px side margins, the first marked as current; this array
        // is what updateIndicator walks.
        pageIndicators = new ImageView[total_number];
        for (int i = 0; i < pageIndicators.length; i++) {
            ImageView imageView = new ImageView(SuperPowerApplication.getInstance());
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewPager.LayoutParams.WRAP_CONTENT);
            layout.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(layout);
            pageIndicators[i] = imageView;
            if (i == 0) {
                pageIndicators[i].setBackgroundResource(R.drawable.red);
            } else {
                pageIndicators[i].setBackgroundResource(R.drawable.red_general);
            }
            ((LinearLayout) container).setGravity(Gravity.CENTER);
            ((ViewGroup) container).addView(imageView);
        }
    }

    /** 获取表情文字列表 */
    public List<String> getYanWenZi() {
        List<String> reslist = new ArrayList<String>();
        for (int i = 0; i < AppConstants.EMOTICONS.length; i++) {
            reslist.add(AppConstants.EMOTICONS[i]);
        }
        return reslist;
    }

    /** 表情列表的每个grid */
    private View buildExpressionPage(final int current_page, List<String> list) {

        // Page p shows entries p*12 up to (p+1)*12, and the last page ends at the list's size, so
        // with 30 entries page 2 shows entries 24 to 29. A tap inserts the tapped text into the
        // comment input.
        View view = LayoutInflater.from(activity).inflate(R.layout.yanwenzi_grid, null);
        GridView grid = (GridView) view.findViewById(R.id.gridView1);
        @SuppressWarnings("deprecation")
        Drawable drawable = new ColorDrawable(0x00000000);
        grid.setSelector(drawable);
        final TextExpressionAdapter new_express_adapter = new TextExpressionAdapter(activity);
        grid.setAdapter(new_express_adapter);
        int total_page = (((list.size() - 1) / 12) + 1);
        if (current_page < total_page - 1) {
            new_express_adapter.setData(list.subList(current_page * 12, (current_page + 1) * 12));
        } else {
            new_express_adapter.setData(list.subList(current_page * 12, list.size()));
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String wenzi = new_express_adapter.getData().get(position);
                insertEmoji(wenzi);
            }
        });
        return view;
    }

    private int cursorPosition;

    /** 插入表情 */
    private void insertEmoji(String wenzi) {
        // Inserts at the cursor and moves the cursor to the end of the inserted text; for example
        // "abc" with the cursor at 2 and "xy" gives "abxyc" with the cursor at 4. An empty input
        // inserts at 0.
        cursorPosition = commentInput.getSelectionStart();
        String content = commentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            cursorPosition = 0;
        }
        StringBuilder sb = new StringBuilder(content);
        sb.insert(cursorPosition, wenzi);
        cursorPosition += wenzi.length();
        commentInput.setText(sb.toString());
        commentInput.setSelection(cursorPosition);
    }

    /** 用于标识该页面跳转到插入故事页面 */
    private final static int PAGE_TYPE_A = 100;

    /**
     * Request codes: 100 returns a new story, 200 is a finished login, 300 is the comment menu
     * (any result code), 10103 is passed to QQShareApi only on RESULT_OK, and 400 returns the state of a
     * comment's reply page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new story returned from PublishCompose replaces the add-story row.
        if (requestCode == PAGE_TYPE_A && resultCode == RESULT_OK && data != null) {
            // 返回该页面 displayItems 为新的故事 刷新数据
            CommentDataInfo story = (CommentDataInfo) data.getSerializableExtra("new_story");
            updateStory(story);
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            /* reload content after a successful login */
            isDataReloadNeeded = true;
            loadCurrentContent();
            if (userIconView != null) {
                updateUserIcon();
            }
        }  else if (requestCode == 300) {
            // Handled for any result code; handleMenuResult decides what the code means.
            handleMenuResult(resultCode);
        }else if(requestCode == 10103){
            if(resultCode == RESULT_OK){
                QQShareApi.onActivityResultData(requestCode, resultCode, data,shareListener);
            }
        }else if(requestCode == 400&&resultCode== RESULT_OK&&data!= null&&selectedComment!= null){

                // The reply page's list and counts are copied onto the comment that was opened,
                // keeping the old counts when extras are missing, then the rows are redrawn.
                selectedComment.setReply((List) data.getSerializableExtra("CALLBACK_REPLY_LIST"));
                selectedComment.setReply_num(data.getIntExtra("COMMENT_REPLY_NUM",selectedComment.getReply_num()));
                selectedComment.setPraise_num(data.getIntExtra("COMMENT_PRAISE_NUM",selectedComment.getPraise_num()));
                selectedComment.setIs_praise(data.getBooleanExtra("is_praise",false));

                adapter.notifyDataSetChanged();

        }
    }

    /**
     * Codes from CommentOptionDialogActivity: 20 copies without needing login, 10 opens the reply
     * input, 30 reports and 50 asks to delete. Logged-out users are sent to login for every code
     * except 40, which then matches no case and does nothing.
     */
    private void handleMenuResult(int resultCode) {
        if (resultCode == 20) {
            // 复制
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            }
            clipboardManager.setText(selectedComment.getContent());
            ToastUtils.showShortToast(activity, "已复制到剪贴板");
        } else if (resultCode != 40 && SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity, 200);
        } else {
            switch (resultCode) {
                case 10:
                    showReplyInput();
                    break;
                case 30:
                    reportComment();
                    break;
                case 50:
                    confirmDeleteComment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called with a story returned from PublishCompose; the add-story row is removed, the new
     * story appended last, and canAddStory cleared so this method's caller state no longer offers
     * the button until a full bind reads can_add_story again.
     */
    private void updateStory(CommentDataInfo story) {
        // 删除详情页数据添加按钮
        detailItems.remove(addStoryItem);
        // 在详情页添加新故事
        DetialItem detialItem = new DetialItem();
        detialItem.type = 6;
        detialItem.setStory(story);
        detailItems.add(detialItem);
        adapter.notifyDataSetChanged();
        canAddStory = false;
    }

    /**
     * Hides the comment bar, clears focus, closes the keyboard when it may be open, and brings
     * back the bottom bar.
     */
    private void hideInputBar() {
        commentBar.setVisibility(View.GONE);
        commentInput.clearFocus();
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void showReplyInput() {
        // Content with allow_comment other than "1" shows the sealed-comments toast and opens
        // nothing; journals skip this check.
        if (contentType == 1 && contentOrJournal != null && !contentOrJournal.content.getAllow_comment().equals("1")) {
            ToastUtils.showShortToast(activity, "发布者封印了评论区……");
        }else{
            // After a successful send the old text and hint are cleared before the bar opens
            // again.
            if (isCommentInputReset) {
                commentInput.setText("");
                commentInput.setHint("");
            }
            isCommentInputReset = false;
            bottomLayout.setVisibility(View.GONE);
            commentBar.setVisibility(View.VISIBLE);

            if (selectedComment != null) {
                commentInput.setHint("回复 " + selectedComment.getFrom_user().getUsername());
            }

            commentInput.requestFocus();

            // The keyboard is requested 100 ms after focus so the bar is visible before the input
            // method attaches.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }
    private static final int MAX_VALUE = 10000;

    private boolean isReady;
    private boolean hasPendingUpdate;
    /**
     * True after a story row opened the options menu; it selects the story report and delete URLs
     * and makes removeItemById compare story ids instead of comment ids.
     */
    private boolean isCommentFromItem;

    /**
     * Chosen by the order tabs in the comment group header; loadComments sends desc for time order
     * and praise for hot order.
     */
    private boolean isOrderByTime;

    private TextView currentProgressView ,durationView;
    private SeekBar progressBar;
    private CircleImageView avatarView;
    private RelativeLayout loadingLayout;
    private ImageView backgroundView,musicSourceView,playButton2;
    private static final int PAGE_TYPE_B=200;
    private static final int PAGE_TYPE_C=300;
    private static final int PAGE_TYPE_D=400;
    /**
     * Sizes the music header from the screen width: the top block is square, and the avatar, disc
     * and disc background are 306/720, 450/720 and 490/720 of the width, so a 1080 px screen gives
     * 459, 675 and 735 px. It also wires the player controls and registers the music receiver.
     */
    private void initMusicView(View view, Content content){
        //播放器
        progressBar=(SeekBar)view.findViewById(R.id.progress);
        loadingLayout=(RelativeLayout)view.findViewById(R.id.rl_progress);
        contentLayout=(RelativeLayout)view.findViewById(R.id.rl_content);
        topContentLayout=(LinearLayout)view.findViewById(R.id.rl_top_content);
        final int screenWidth= ScreenUtils.getScreenWidth(activity);
        ViewGroup.LayoutParams lp = topContentLayout.getLayoutParams();
        lp.height=   screenWidth;
        lp.width= screenWidth;

        backgroundView=(ImageView)view.findViewById(R.id.ivBg);
        musicSourceView=(ImageView)view.findViewById(R.id.iv_get_music_source);
        playButton2=(ImageView)view.findViewById(R.id.iv_music_play);

        avatarView=(CircleImageView)view.findViewById(R.id.avatar);
        final ViewGroup.LayoutParams avatar_lp = avatarView.getLayoutParams();
        avatarView.post(new Runnable() {
            @Override
            public void run() {
                avatar_lp.height=screenWidth * 306 / 720;
                avatar_lp.width=avatar_lp.height;
            }
        });

        discView=(ImageView)view.findViewById(R.id.disc);
        final ViewGroup.LayoutParams disc_lp = discView.getLayoutParams();
        discView.post(new Runnable() {
            @Override
            public void run() {
                disc_lp.height=screenWidth * 450 / 720;
                disc_lp.width=disc_lp.height;
                discView.setLayoutParams(disc_lp);
            }
        });

        discBgView=(ImageView)view.findViewById(R.id.discbg);
        final ViewGroup.LayoutParams discbg_lp = discBgView.getLayoutParams();
        discBgView.post(new Runnable() {
            @Override
            public void run() {
                discbg_lp.height=screenWidth * 490 / 720;
                discbg_lp.width=discbg_lp.height;
                discBgView.setLayoutParams(discbg_lp);
            }
        });
        currentProgressView=(TextView)view.findViewById(R.id.currentProgress);
        durationView=(TextView)view.findViewById(R.id.duration);

        bindPlayerControls(content);
        // 音乐广播只注册一次
        if(!isFullScreen) {
            isFullScreen = true;
            // The player facade and source fetcher are created in the same branch, so every later
            // header or music row reuses the first pair.
            musicReceiver = new MusicStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.music.progress");
            intentFilter.addAction("com.music.isplaying");
            intentFilter.addAction("com.show.buffering.loading.action");
            intentFilter.addAction("com.music.second.progress");
            intentFilter.addAction("com.music.killed");
            registerReceiver(musicReceiver, intentFilter);

            musicPlayer = new PlayerFacade(activity);
            audioHelper = new MusicSourceFetcher();
        }
    }

    /**
     * Needs a connection, a logged-in user and a selected comment. Stories use the story report
     * URL with their id, comments the comment report URL with the module and comment_id; the
     * reporter, author id and encoded text follow, the sign goes last, and the server message is
     * shown.
     */
    private void reportComment(){
        if(!NetworkUtils.dataConnected(activity)) {
            if(activity!=null)
                ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
            return;
        }
        if(SuperPowerApplication.currentUser == null){
            if(activity!=null)
                ToastUtils.makeText(activity, "您还没有登录哦~", Toast.LENGTH_LONG).show();
            return;
        }
        if(selectedComment==null)
            return;
        showDialog(activity);
        if(selectedComment!=null){
            StringBuilder urlBuilder=new StringBuilder();
            CurrentUser from_user = selectedComment.getFrom_user();
            if(isCommentFromItem){
                urlBuilder.append(ApiUrls.REPORT_STORY_COMMENT_URL);
                urlBuilder.append("&module=").append("story");
                urlBuilder.append("&id=").append(selectedComment.getId());
            }else {
                urlBuilder.append(ApiUrls.REPORT_COMMENT_URL);
                urlBuilder.append("&module=").append(module);
                urlBuilder.append("&comment_id=").append(selectedComment.getId());
            }
            urlBuilder.append(UrlUtils.getSensorData(activity));
            urlBuilder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            urlBuilder.append("&uid=").append(from_user.getuId());
            urlBuilder.append("&comment_cont=").append(UrlUtils.encodeParams(selectedComment.getContent()));
            try {
                String sign = UrlUtils.processEncodeUrl(urlBuilder.toString());
                urlBuilder.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, urlBuilder.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    ToastUtils.makeText(activity, msg,Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onFinished() {
                   dissMissDialog();
                }
            });
        }
    }
    /**
     * Checks the connection before asking, so the dialog appears only when the delete can be sent.
     */
    private void confirmDeleteComment() {
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        TipDialog dialog=new TipDialog(activity);
        dialog.setTip("您确定要删除这条评论吗？");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
               deleteComment();
            }
        });
        dialog.show();
    }
    /**
     * Sends a signed delete for the selected story or comment. On success a story is removed and
     * the add-story row restored at the end; a reply is removed from its parent's reply list and a
     * top-level comment from the visible list, and the count drops by one, clamped at zero, and is
     * broadcast.
     */
    private void deleteComment(){
        showDialog(activity);
        StringBuilder urlBuilder=new StringBuilder();
        if(isCommentFromItem){
            urlBuilder.append(ApiUrls.DELETE_STORY_URL);
        }else {
            urlBuilder.append(ApiUrls.DELETE_COMMENT_URL);
        }
        urlBuilder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        urlBuilder.append("&id=").append(selectedComment.getId());
        urlBuilder.append("&module=").append(module);
        urlBuilder.append(UrlUtils.getSensorData(activity));
        urlBuilder.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
        try {
            String sign = UrlUtils.processEncodeUrl(urlBuilder.toString());
            urlBuilder.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(this, urlBuilder.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if(1==flag){
                    if(isCommentFromItem){
                        removeItemById(detailItems,selectedComment.getId());
                        // After removing a story, addStoryItem is appended to the end of
                        // detailItems if it is not already there, and hasPendingUpdate is set.
                        hasPendingUpdate=true;
                        if (!detailItems.contains(addStoryItem)) {
                            detailItems.add(addStoryItem);
                        }
                    }else{
                        if(selectedComment.getParentComment()!=null){
                            CommentDataInfo commentDataInfo=selectedComment.getParentComment();
                            commentDataInfo.getReply().remove(selectedComment);
                        }else {
                            removeItemById(commentGroup.getDetialItems(),selectedComment.getId());
                        }
                        // The new count comes from commentCount. It is clamped so 0 gives 0,
                        // not -1.
                        int count= commentCount-1;
                        if(count<0)
                            count=0;
                        commentCount=count;
                        updateCommentTitle();
                        updateCounters();
                        commentCountView.setText(count+"");
                        EventBus.getDefault().post(new CommentInfo(contentId,contentType,count));
                    }
                    adapter.notifyDataSetChanged();
                }
                ToastUtils.showShortToast(activity,result.optString("msg"));
            }
            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }
    /**
     * Removes the first item whose story id or comment id, chosen by isCommentFromItem, equals the
     * target, and reports whether one was removed; a null list returns false.
     */
    private boolean removeItemById(List<DetialItem> detialItems,String targetId){
        boolean isSuccess=false;
        if(detialItems!=null) {
            for (int i = 0; i < detialItems.size(); i++) {
                String tempId;
                if(isCommentFromItem){
                    tempId=detialItems.get(i).getStory().getId();
                }else {
                    tempId=detialItems.get(i).getCommentDataInfo().getId();
                }
                if (tempId.equals(targetId)) {
                    detialItems.remove(i);
                    isSuccess=true;
                    break;
                }
            }
        }
        return isSuccess;
    }
    /**
     * Requests the next comment page after lastCommentId in the current order, adding the user and
     * group when logged in, with the sign URL-encoded last. onFinished clears the adapter's
     * loading flag, so the footer can start the following page.
     */
    private void loadComments(){
        adapter.setLoading(true);
        StringBuilder urlBuilder=new StringBuilder();
        urlBuilder.append(ApiUrls.COMMENT_LIST_URL);
        urlBuilder.append("&id=").append(UrlUtils.encodeParams(contentId));
        urlBuilder.append("&module=").append(UrlUtils.encodeParams(module));
        urlBuilder.append(UrlUtils.getSensorData(activity));
        if (SuperPowerApplication.currentUser!=null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())){
            urlBuilder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            if (null != SuperPowerApplication.currentUser.getGroup() && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getGroup().getId())) {
                urlBuilder.append("&group=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
            }
        }
        urlBuilder.append("&last_id=").append(lastCommentId);
        if (isOrderByTime) {
            urlBuilder.append("&order=").append("desc");
        } else {
            urlBuilder.append("&order=").append("praise");
        }
        try {
            String sign = UrlUtils.processEncodeUrl(urlBuilder.toString());
            urlBuilder.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(this, urlBuilder.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if(1==flag){
                    appendComments(result);
                }
            }
            @Override
            public void onFinished() {
                dissMissDialog();
                adapter.setLoading(false);
            }
        });
    }
    /**
     * Updates the cursor and have_next first, then appends the page to whichever order list the
     * comment group currently shows.
     */
    private void appendComments(JSONObject result){
        lastCommentId=result.optString("last_id");
        hasMoreComments = result.optBoolean("have_next");
        JSONArray list=result.optJSONArray("list");
        if(list!=null && list.length()>0){
            List<CommentDataInfo> commentDataInfos=EntityParser.parseComments(list);
            for (CommentDataInfo commentDataInfo: commentDataInfos){
                DetialItem detialItem = new DetialItem();
                detialItem.type=7;
                detialItem.setCommentDataInfo(commentDataInfo);
                commentGroup.getDetialItems().add(detialItem);
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Sends praise with flag 1 only; on success the same comment is toggled in both order lists,
     * since it can appear in each, and the rows are redrawn. Failures show the server message.
     */
    private void praiseComment(final CommentDataInfo commentDataInfo,final TextView v){
        showDialog(activity);
        StringBuilder urlBuilder = new StringBuilder();
        //参数传递
        urlBuilder.append(ApiUrls.PRAISE_URL);
        urlBuilder.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
        urlBuilder.append("&accesskey=").append(SuperPowerApplication.currentUser.getAccesskey());
        urlBuilder.append("&id=").append(commentDataInfo.getId());
        urlBuilder.append("&module=").append("comment");
        String comment_module;
        if(contentType==1)
            comment_module="content";
        else
            comment_module="storage";
        urlBuilder.append("&comment_module=").append(comment_module);
        urlBuilder.append("&flag=").append("1");

        try {
            String sign=UrlUtils.processEncodeUrl(urlBuilder.toString());
            urlBuilder.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.post(this, urlBuilder.toString(), null,new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if (flag == 1) {
                    if(commentInputItems!=null){
                        togglePraiseById(commentInputItems,commentDataInfo.getId());
                    }
                    if(commentItems!=null){
                        togglePraiseById(commentItems,commentDataInfo.getId());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(activity, msg);
                }
            }
            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }
    /**
     * Starts at index 1 to skip the input row; the count rises only when the comment becomes
     * praised, so praise_num 7 becomes 8.
     */
    private void togglePraiseById(List<DetialItem> comments,String targerId){
        if(comments!=null){
            for (int i = 1; i < comments.size(); i++) {
                DetialItem detialItem=comments.get(i);
                if (detialItem.getCommentDataInfo().getId().equals(targerId)) {
                    detialItem.getCommentDataInfo().setIs_praise(!detialItem.getCommentDataInfo().is_praise());
                    if(detialItem.getCommentDataInfo().is_praise()){
                        detialItem.getCommentDataInfo().setPraise_num(detialItem.getCommentDataInfo().getPraise_num()+1);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Opens the group page with the group info and an entrance tag, using the given view as the
     * shared element, and counts the click; without a connection it only shows a toast.
     */
    private void openGroupPage(GroupInfo2 groupInfo,View view,String entrance){
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity,R.string.no_network);
        }else {
            Intent intent=new Intent();
            intent.putExtra("entrance",entrance);
            intent.putExtra("group_info",groupInfo);
            ActivityLauncher.launchOtherActivitysWithData(activity,NewGroupPageActivity.class,intent,view,"other_group_element");
            StatService.onEvent(activity, "count_of_group_page_card","内容详情页社团卡片点击次数",1);
        }
    }
    /**
     * Copies the author fields into a CurrentUser, since the profile page reads a CurrentUser
     * under user_flag.
     */
    private void openUserProfile(SimpleUser user,View fromView){
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity,R.string.no_network);
        }else {
            CurrentUser tempUser = new CurrentUser();
            tempUser.setHead_pic(user.getHead_pic());
            tempUser.setHead_pic_large(user.getHead_pic_big());
            tempUser.setHx_username(user.getHx_username());
            tempUser.setUsername(user.getUsername());
            tempUser.setuId(user.getId());
            Intent intent = new Intent();
            intent.putExtra("user_flag", tempUser);
            ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, fromView);
        }
    }

    /**
     * Sends type 2 when the group is already followed and 1 otherwise; on success the local follow
     * flag flips and the follow icon is refreshed.
     */
    private void toggleGroupFollow() {
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity,R.string.no_network);
        }else {
            showDialog(activity);
            StringBuilder urlBuilder = new StringBuilder();
            try {
                urlBuilder.append(ApiUrls.FOLLOW_GROUP_URL);//关注/取消关注社团
                urlBuilder.append("&id=").append(UrlUtils.encodeParams(groupInfo.getId()));
                if (SuperPowerApplication.currentUser != null) {
                    urlBuilder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                }
                urlBuilder.append(UrlUtils.getSensorData(activity));
                if (SuperPowerApplication.currentUser != null) {
                    urlBuilder.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                }
                urlBuilder.append("&type=").append(UrlUtils.encodeParams(groupInfo.isIs_like() ? "2" : "1"));
                urlBuilder.append("&entrance=fromContentDetail");
                String sign = UrlUtils.processEncodeUrl(urlBuilder.toString());
                urlBuilder.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, urlBuilder.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        groupInfo.setIs_like(!groupInfo.isIs_like());
                        updateFollowButton();
                        StatService.onEvent(activity, "count_of_group_page_follow","内容详情页社团卡片关注",1);
                    }
                    ToastUtils.showShortToast(activity, msg);
                }
                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }
    }

    /**
     * Shows a full-screen dimmed guide over the main layout, dismissed by a tap, and saves
     * pendingAutoScroll, which the caller has already set false, so the guide is not shown again.
     */
    private void showGuidePopup(){
        final PopupWindow guidePop = new PopupWindow(activity);
        View view = View.inflate(activity, R.layout.pop_image_danmu_input_guide, null);
        guidePop.setContentView(view);

        ColorDrawable dw = new ColorDrawable(0x50000000);
        guidePop.setBackgroundDrawable(dw);

        guidePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        guidePop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow 显示在指定位置
        guidePop.showAtLocation((View) findViewById(R.id.lay_main), Gravity.BOTTOM, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePop.dismiss();
            }
        });

        PrefsUtils.saveBoolean(activity, SHOW_GUIDE_KEY, pendingAutoScroll);
    }

    private void openPersonalPage(View v,CurrentUser user) {
        Intent intent = new Intent();
        intent.putExtra("user_flag", user);
        ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, v);
    }


	private boolean isRefreshing = false;

	private boolean shareOption = false;

	private TextView lyricsView;

	private TextView lyricsDetailView;

	private TextView expandLyricsView;

	private ViewGroup.LayoutParams layoutParams;

	private ValueAnimator lyricsAnimator;

	private TextView authorsView;

	/**
	 * Danmu JSON fetched for the current music; fetchDanmu asks the server only while it is empty.
	 */
	private String cachedDanmuJson;

	/**
	 * Built as type@id#, for example "1@42#" for content 42, so a saved draft is restored only on
	 * the item it was written for.
	 */
	private String historyPrefix;

	private int expandedLyricsHeight;

	private int collapsedLyricsHeight;

	/**
	 * Finds the title, authors and lyric views and creates one 300 ms 0-to-1 animator.
	 * expandLyrics, collapseLyrics and fadeInImage all reuse it, each replacing its update
	 * listeners before starting.
	 */
	private void bindLyricsViews(View headerView,Content content) {
		titleView = (TextView) headerView.findViewById(R.id.title);
		authorsLayout = headerView.findViewById(R.id.lay_authors);
		authorsView = (TextView) headerView.findViewById(R.id.authors);
		lyricContainer= (RelativeLayout) headerView.findViewById(R.id.rl_the_lyric_content);
		lyricsDetailView= (TextView) headerView.findViewById(R.id.the_lyrics_details);
		lyricsView= (TextView) headerView.findViewById(R.id.the_lyrics);
		expandLyricsView= (TextView) headerView.findViewById(R.id.expent_the_lyrics);
		layoutParams=lyricContainer.getLayoutParams();
		lyricsAnimator = ObjectAnimator.ofFloat(0f,1f).setDuration(300);

		expandLyricsView.setOnClickListener(clickListener);

	}

	private void bindPlayerControls(final Content content) {
		musicSourceView.setOnClickListener(clickListener);
		playButton2.setOnClickListener(clickListener);
		progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(content));
	}

	/**
	 * Takes milliseconds and shows whole seconds through MusicUtils.makeTimeString.
	 */
	private void updateTimeText(int percent) {
		if (currentProgressView != null) {
			currentProgressView.setText(MusicUtils.makeTimeString(activity, percent / 1000));
		}
	}

	/**
	 * No connection shows a toast, mobile data asks first, and Wi-Fi plays at once.
	 */
	private void checkNetworkAndPlay(Content content) {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity,R.string.no_network);
		} else if (!NetworkUtils.isWifi(activity)) {
			new AlertDialog2.DialogBuilder(activity).setMessage("您当前正在使用移动网络，继续播放将消耗流量").setPositiveButton("继续播放", (dialog, which) -> loadAndPlayMusic(content)).setNegativeButton("停止播放", (dialog, which) -> dialog.dismiss()).show();
		} else {
			loadAndPlayMusic(content);
		}
	}

	/**
	 * Allows auto play, shows loading, resets the previous global item's flags when one exists,
	 * and makes this content the global current item before the source arrives. On success the
	 * source is stored, playback starts and the music danmu is set; on failure loading is hidden.
	 */
	private void loadAndPlayMusic(Content musicInfo) {
		PlayData.allowAutoPlay = true;
		loadingLayout.setVisibility(View.VISIBLE);
		if (PlayData.currentContent != null) {
			stopPreviousMusic(musicInfo);
		}
		PlayData.currentContent = musicInfo;
		audioHelper.getMusicSource(activity, musicInfo, new MusicSourceFetcher.MusicCallback() {
			@Override
			public void onSuccess(String musicSource, String danmuJson) {
				musicInfo.setMusicSource(musicSource);
				playMusicContent(musicInfo, false);

				danmuView2.setMusicDanmuJson(danmuJson);

			}

			@Override
			public void onFailed() {
				ToastUtils.showShortToast(activity,"请求失败！");
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Requests the source only to read its danmu, and only when none is cached yet.
	 */
	private void fetchDanmu(Content musicInfo) {
		if (TextUtils.isEmpty(cachedDanmuJson)) {
			audioHelper.getMusicSource(activity, musicInfo, new MusicSourceFetcher.MusicCallback() {

				@Override
				public void onSuccess(String musicSource, String danmuJson) {
					cachedDanmuJson = danmuJson;
					danmuView2.setMusicDanmuJson(danmuJson);
				}

				@Override
				public void onFailed() {
					ToastUtils.showShortToast(activity,"请求失败！");
				}
			});
		}
	}

	/**
	 * Any exception from stopping or starting playback is printed and swallowed, so a player
	 * failure leaves the page running with its current controls.
	 */
	private void playMusicContent(Content content, boolean sholdCheckNet) {
		try {
			stopPreviousMusic(content);
			if (musicPlayer != null) {
				musicPlayer.playNewMusic(content, sholdCheckNet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the loading, playing and source state of the global current item when a different
	 * item is about to play. loadAndPlayMusic calls it before replacing the current item; the call
	 * in playMusicContent comes after, when the items match and nothing is reset.
	 */
	private void stopPreviousMusic(Content musicInfo) {
		if (PlayerState.currentMusic != null && musicInfo != null && !PlayData.currentContent.equals(musicInfo)) {
			PlayData.currentContent.setMusicIsLoading(false);
			PlayData.currentContent.setMusicIsPlaying(false);
			PlayData.currentContent.setMusicSourceIsLoading(false);
			PlayData.currentContent.setMusicSource("");
			PlayData.currentContent.setCurrentProgress(0);
			PlayData.isPlaying = false;
		}
	}


	/**
	 * Delivered on the main thread by EventBus through the onEventMainThread naming convention.
	 * For music content the header danmu is shown or hidden directly; otherwise the list redraws
	 * so image rows pass the new flag to their danmu.
	 */
	public void onEventMainThread(VisibilityFlag flag){
		showDanmu = flag.visible;

		if(contentType == 1&&contentOrJournal.content.getAndroid_type()==12&&danmuView2!=null) {
			if (showDanmu) {
				danmuView2.show();
			} else {
				danmuView2.hide();
			}
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Plays through the facade when the global current item's source is not the empty string; when
	 * there is no current item or its source is empty, the source is fetched first.
	 */
	private void playOrParseContent(Content content) {
		try {
			if (musicPlayer != null) {
				if (PlayData.currentContent != null && !"".equals(PlayData.currentContent.getMusicSource())) {
					musicPlayer.playOrParse(content);
				} else {
					//直接获取地址播放
					loadAndPlayMusic(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Grows the lyric container from the collapsed to the expanded height plus 5 dp and swaps the
	 * short lyric view for the full one at the start. For example 200 and 800 px with 5 dp of 15
	 * px end at 815 px and pass 507 px halfway.
	 */
	private void expandLyrics() {
		try {
			if (lyricsAnimator != null) {
				lyricsAnimator.removeAllUpdateListeners();
				lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cVal = (float) animation.getAnimatedValue();
						layoutParams.height = (int) (collapsedLyricsHeight+ (expandedLyricsHeight-collapsedLyricsHeight+ScreenUtils.dip2px(activity,5f)) * cVal);
						lyricContainer.setLayoutParams(layoutParams);
					}
				});
				lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				lyricsAnimator.start();
				isLyricsExpanded=true;
				expandLyricsView.setText("收起");
				lyricsView.setVisibility(View.GONE);
				lyricsDetailView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Shrinks from the expanded to the collapsed height; the flag is cleared before the animation
	 * runs, so at the final frame the short lyric view comes back and the full one is hidden.
	 */
	private void collapseLyrics() {
		try {
			if (lyricsAnimator != null) {
				lyricsAnimator.removeAllUpdateListeners();
				lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cVal = (float) animation.getAnimatedValue();
                        layoutParams.height = (int) (expandedLyricsHeight-(expandedLyricsHeight-collapsedLyricsHeight) * cVal);
						lyricContainer.setLayoutParams(layoutParams);
						if (1.0f == cVal&&!isLyricsExpanded) {
							lyricsView.setVisibility(View.VISIBLE);
							lyricsDetailView.setVisibility(View.GONE);
						}

					}
				});
				lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				lyricsAnimator.start();
				expandLyricsView.setText("展示全部...");
				isLyricsExpanded=false;
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Loads the cover into the round avatar and, 500 ms after it arrives, a box-blurred copy into
	 * the background with a fade. It then builds the rotation animator, fills the time labels and
	 * restores the global playback state.
	 */
	private void bindContent(Content content) {
		if (content != null) {
			content.setPosition(currentPosition);
			ImageLoader2.showAsBitmapNoPlaceHolder(activity,content.getCover(), avatarView, new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					if (null != resource) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								backgroundView.setImageBitmap(BlurUtils.BoxBlurFilterBitmap(resource));
								fadeInImage(backgroundView);

							}
						}, 500);
					}
					return false;
				}
			});
			// An empty click listener makes the loading overlay take taps, so they do not reach
			// the controls under it.
			loadingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			startRotation(0);
			currentProgressView.setText(MusicUtils.makeTimeString(activity,content.getCurrentProgress()));
			durationView.setText(MusicUtils.makeTimeString(activity,content.getDuration()));

			restorePlaybackState(content);
		}
	}

	/**
	 * Sets the title and both lyric views, then measures them after layout: the collapsed height
	 * is the short view's height plus 5 dp, the expanded one the full view's height. The expand
	 * button appears only above 12 lines, and the full view is hidden after measuring.
	 */
	private void bindLyrics(Content content){
		if (content!=null){
			titleView.setText(content.getTitle());
			if (!TextUtils.isEmpty(content.getLrc())){
				if (lyricsView!=null){
					lyricsView.setText(content.getLrc());
					lyricsView.post(new Runnable() {
						@Override
						public void run() {
							collapsedLyricsHeight=lyricsView.getHeight()+ScreenUtils.dip2px(activity,5f);
						}
					});
				}
				if (lyricsDetailView!=null){
					lyricsDetailView.setText(content.getLrc());
					lyricsDetailView.post(new Runnable() {
						@Override
						public void run() {
							expandedLyricsHeight=lyricsDetailView.getHeight();
							if (lyricsDetailView.getLineCount()>12){
								expandLyricsView.setVisibility(View.VISIBLE);
							}else{
								expandLyricsView.setVisibility(View.GONE);
							}
							lyricsDetailView.setVisibility(View.GONE);
						}
					});
				}

			}

		}

	}

	/**
	 * Fades the view's alpha from 0 to 1 using the shared lyric animator, which drops any lyric
	 * update listeners.
	 */
	private void fadeInImage(final ImageView imageView) {
		try {
			if (lyricsAnimator != null) {
				lyricsAnimator.removeAllUpdateListeners();
				lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cVal = (float) animation.getAnimatedValue();

						imageView.setAlpha(cVal);

					}
				});
				lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				lyricsAnimator.start();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Writes one line per author as the name, plus an underscore and the cn value when present.
	 * Authors with an id become blue clickable links to their profile; others get a gray name. A
	 * null entry is skipped, but an empty name stops the loop and drops the remaining authors.
	 */
	private void bindAuthors(Content content) {
		if (content != null) {
			final List<SimpleUser> authors = content.getAuthor();
			if (authors == null || authors.size() == 0) {
				if (authorsLayout != null) {
					authorsLayout.setVisibility(View.GONE);
				}
				return;
			}
			authorsView.setText("");
			for (int i = 0; i < authors.size(); i++) {
				final SimpleUser bean = authors.get(i);
				if (bean != null) {
					StringBuilder sb = new StringBuilder();
					final String username = bean.getUsername();
					final String userId = bean.getId();
					if (TextUtils.isEmpty(username)) {
						break;
					} else {
						sb.append(username);
					}
					String nouns = bean.getCn();
					if (!TextUtils.isEmpty(nouns)) {
						sb.append("_").append(nouns);
					}
					SpannableString spanString = new SpannableString(sb.toString());
					if (TextUtils.isEmpty(bean.getId())) {
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#333333"));
						// The gray color covers only the name part, while a link covers the whole
						// line including the suffix.
						spanString.setSpan(span, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spanString.setSpan(new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								openUserProfile(userId);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(Color.parseColor("#00b4ff"));
								ds.setUnderlineText(false);
							}
						}, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}


					authorsView.append(spanString);
					if (i < authors.size() - 1) {
						authorsView.append("\n");
					}
				}
			}
			authorsView.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	/**
	 * Opens the profile from a bare user id, passing a flag to start without the shared
	 * transition; without a connection it only shows a toast.
	 */
	private void openUserProfile(String userId) {
		if (NetworkUtils.dataConnected(activity)) {
			Intent intent = new Intent();
			intent.setClass(activity, PersonalActivity.class);
			CurrentUser flagUser = new CurrentUser();
			flagUser.setuId(userId);
			intent.putExtra("user_flag", flagUser);
			intent.putExtra("start_no_sransition", true);
			startActivity(intent);
		} else {
			ToastUtils.showShortToast(activity,R.string.no_network);
		}
	}

	/**
	 * jsonStr is cleared after the first bind, so a restored page usually rebinds from the server
	 * only.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(JSON_STR_KEY, jsonStr);
		outState.putString(ID_KEY, contentId);
		outState.putInt(KEY_TYPE, contentType);
		outState.putInt(POSITION_KEY, currentPosition);
	}

	/**
	 * Cancels pending requests, releases the video player, receiver, danmu views and keyboard
	 * watcher, stops the disc rotation and unregisters from EventBus, matching the registrations
	 * made during setup.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkHelper.cancel(this);
		// playerView is static, so it is stopped and cleared here, only while it still belongs to
		// this activity, to avoid reusing it after this activity is gone.
		if (videoInitialized&& playerView !=null && videoView != null && playerView == videoView.findViewById(R.id.videoView)) {
			playerView.stopPlayback();
			playerView.closePlayer();
			playerView =null;
		}
		if (musicReceiver != null) {
			unregisterReceiver(musicReceiver);
			musicReceiver = null;
		}
		if (danmuView != null) {
			danmuView.destroy();
		}
		if (danmuView2 != null) {
			danmuView2.destroy();
		}
		if (keyboardWatcher != null) {
			keyboardWatcher.destory();
		}
		// avatarView and the rotation animator are both set up on the music path, initMusicView
		// first and then bindContent through startRotation.
		if (avatarView!=null){
			rotateAnimator.cancel();
			avatarView.clearAnimation();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 由于该消息的播放是全局的而不是当前的详情界面，当退出当前界面再次进入时，需要恢复上次退出时的所有状态。
	 */
	private void restorePlaybackState(Content content) {
		// Compares this content with the global current item: on a match, danmu is fetched, the
		// source and saved position copied over, and the views synced when playing or paused part
		// way. A different item clears the global current one and starts this one; with no current
		// item this one starts.
		setPlayButtonVisible(false);
		if (content != null && PlayData.currentContent != null) {
			if (content.equals(PlayData.currentContent)) {
				fetchDanmu(content);
				content.setMusicSource(PlayData.currentContent.getMusicSource());
				content.setCurrentProgress(PlayData.currentDuration);
				if (!PlayData.isPlaying) {
					if (content.getCurrentProgress() > 0 && !TextUtils.isEmpty(content.getMusicSource())) {
						syncProgress();
					}
				} else {
					syncProgress();
				}
			} else {
				PlayData.currentContent = null;
				playCurrentContent();
			}
		} else {
			playCurrentContent();
		}
	}

	/**
	 * Fills the time label and progress bar from the global current item, shows loading while the
	 * source or audio loads, and otherwise applies the playing state. The bar position is max
	 * times progress over 1000 times duration, so max 100, progress 30000 and duration 120 give
	 * 25.
	 */
	private void syncProgress() {
		currentProgressView.setText(MusicUtils.makeTimeString(activity,PlayData.currentContent.getCurrentProgress() / 1000));
		if (progressBar != null && !progressBar.isPressed()) {
			long pos = progressBar.getMax() * PlayData.currentContent.getCurrentProgress() / (1000 * PlayData.currentContent.getDuration());
			progressBar.setProgress((int) (pos));
		}
		if (PlayData.currentContent.isMusicSourceIsLoading() || PlayData.currentContent.isMusicIsLoading()) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			isRefreshing = PlayData.isPlaying;
			updatePlayState(PlayData.isPlaying);
			loadingLayout.setVisibility(View.GONE);
		}
		// The play button replaces the source button once the item is playing or has a position.
		boolean isShow = PlayData.isPlaying || PlayData.currentContent.getCurrentProgress() > 0;
		setPlayButtonVisible(isShow);
	}

	/**
	 * Playing starts the disc rotation; stopped cancels it and rebuilds it from the last angle so
	 * it later resumes from there. The play button image and header danmu follow the same state.
	 */
	private void updatePlayState(boolean isPlaying) {
		if (avatarView!=null){
			if (isPlaying){
				avatarView.clearAnimation();
				AnimatorSet set=new AnimatorSet();
				set.play(rotateAnimator).after(0);
				set.start();

			}else{
				rotateAnimator.cancel();
				startRotation(offset);
			}
		}
		
		if (playButton2 != null) {
			if (isPlaying) {
				playButton2.setImageResource(R.drawable.uvv_stop_btn);
			} else {
				playButton2.setImageResource(R.drawable.uvv_player_player_btn);
			}
		}
		if (null != danmuView2 && danmuView2.isPrepared()) {
			// Danmu is resumed only when playing and paused; every other case pauses it.
			if (isPlaying && danmuView2.isPaused()) {
				danmuView2.resume();
			} else {
				danmuView2.pause();
			}
		}
	}

	/**
	 * Builds but does not start a linear 12-second spin from start to start + 360 degrees,
	 * repeated 10000 times, recording the current angle in offset; for example start 90 spins from
	 * 90 to 450.
	 */
	private void startRotation(float start) {
		if (rotateAnimator!=null){
			rotateAnimator.cancel();
			rotateAnimator=null;
		}
		if (avatarView!=null){
			avatarView.clearAnimation();
		}
		rotateAnimator = ObjectAnimator.ofFloat(avatarView, "rotation", start, 360f + start);

		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (float) animation.getAnimatedValue("rotation");
			}
		});
		rotateAnimator.setDuration(12*1000);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatCount(10000);
	}

	/**
	 * Shows either the play button or the get-source button, never both.
	 */
	private void setPlayButtonVisible(boolean isPlay) {
		if (isPlay) {
			musicSourceView.setVisibility(View.GONE);
			playButton2.setVisibility(View.VISIBLE);
		} else {
			musicSourceView.setVisibility(View.VISIBLE);
			playButton2.setVisibility(View.GONE);
		}
	}

	private void playCurrentContent() {
		if (contentOrJournal != null && contentOrJournal.content != null) {
			updatePlayState(false);
			playOrParseContent(contentOrJournal.content);
		}
	}


	/**
	 * Content and journals use different share helpers; both get the current danmu visibility and
	 * shareOption.
	 */
	private void shareCurrent() {
		if (1 == contentType) {
			ShareUtils.shareInfoContent(activity, contentOrJournal,showDanmu,shareOption);
		} else {
			ShareUtils.shareInfoJournal(activity, contentOrJournal,showDanmu,shareOption);
		}
	}

	/**
	 * Back first closes the expression panel. Otherwise the input bar closes, an unsent draft is
	 * saved, and fullscreen video leaves fullscreen instead of closing the page.
	 */
	@Override
	public void onBackPressed() {
		if (expressionLayout.getVisibility() == View.VISIBLE) {
			expressionLayout.setVisibility(View.GONE);
		} else {
			hideInputBar();
			if (!isCommentInputReset) {
				saveSearchHistory();
			}
			if (videoInitialized) {
				if (isFullscreen) {
					playerController.setScaleBackButtonByHand();
					playerView.setFullscreen(false);
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Saves the draft under one shared key with this item's prefix, so a draft for another item is
	 * overwritten.
	 */
	private void saveSearchHistory() {
		final String inputValue = commentInput.getText().toString();
		if (!TextUtils.isEmpty(inputValue)) {
			PrefsUtils.saveString(activity, "history_key", historyPrefix + inputValue);
		}
	}

	/**
	 * For example a saved "1@42#hello" restores "hello" on content 42 and deletes the key; a draft
	 * for another item stays saved.
	 */
	private void restoreSearchHistory() {
		historyPrefix = contentType + "@" + contentId + "#";
		String savedText = PrefsUtils.getString(activity, "history_key");
		if (!TextUtils.isEmpty(savedText) && savedText.startsWith(historyPrefix)) {
			savedText = savedText.substring(historyPrefix.length());
			commentInput.setText(savedText);
			sendButton.setActivated(true);
			PrefsUtils.remove(activity, "history_key");
		}
	}

    /**
     * Groups are detailGroups plus a final footer of group type 9 that loads more; children are
     * DetialItem rows whose type picks both the layout in createItemView and the binder in
     * bindItem.
     */
    class DetailAdapter extends BaseExpandableListAdapter {
        // 此类型的条目不绑定数据
        private static final int TYPE_STATIC = 99;
        private static final int defaultCount = 10;
        /**
         * getChildTypeCount returns this, and the list view needs every child type to be below it,
         * so types up to 99 fit.
         */
        private static final int ITEM_LIMIT = 100;

        /**
         * Set when the music row's danmu input is touched and cleared when the keyboard closes; a
         * rebound row refocuses the input while it is set.
         */
        boolean isExpanded;
        private IWXAPI wxApi;
        private QQShareApi shareApi;
        private String shareTitle;
        private String pendingId;
        private String shareImageUrl;
        /**
         * Builds share data for the share row's buttons from the current content or journal, using
         * default redirect and image URLs when the item has none. The first button goes through
         * ShareResponseActivity, QQ zone and the WeChat timeline through helper methods, and more
         * through shareCurrent.
         */
        View.OnClickListener shareClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_to_weibo:
                        Intent weibo = new Intent();
                        weibo.setClass(activity, ShareResponseActivity.class);
                        ShareContent shareContent = new ShareContent();

                        if (1 == contentType) {
                            Content content = contentOrJournal.content;
                            shareContent.setTitle(content.getTitle());
                            shareContent.setId(content.getId());
                            // Content is sent as share type 6 with its cover and content text;
                            // journals as type 3 with their first image and material type.
                            shareContent.setType(6);// 素材或日常字段
                            shareContent.setFrom_group(content.getGroupInfo().getName());// 来自哪个社团
                            if (content.getShareUrl() != null) {
                                shareContent.setRedirect_url(content.getShareUrl());
                            } else {
                                shareContent.setRedirect_url("http://www.share.example");
                            }

                            if (!TextUtils.isEmpty(content.getCover())) {
                                shareContent.setImg_url(content.getCover());// 分享图片URL地址
                            } else {
                                shareContent.setImg_url("http://files.example/default.png");
                            }
                            shareContent.setSummary(content.getContent());// 分享内容摘要
                        } else {
                            Journal journal = contentOrJournal.journal;
                            String summary = journal.getContent();
                            if (journal.getImageInfos() != null && journal.getImageInfos().size() > 0) {
                                shareContent.setImg_url(journal.getImageInfos().get(0).getShow_url());// 分享图片URL地址
                            } else {
                                shareContent.setImg_url("http://files.example/default.png");
                            }
                            shareContent.setType(3);// 素材或日常字段
                            shareContent.setMaterial_type(journal.getType() + "");
                            shareContent.setId(journal.getId());
                            shareContent.setTitle(journal.getTitle());
                            shareContent.setFrom_group(journal.getGroupInfo().getName());// 来自哪个社团
                            if (journal.getShareUrl() != null) {
                                shareContent.setRedirect_url(journal.getShareUrl());
                            } else {
                                shareContent.setRedirect_url("http://www.share.example");
                            }

                            shareContent.setSummary(summary);// 分享内容摘要
                        }
                        weibo.putExtra("share", shareContent);
                        activity.startActivity(weibo);
                        break;
                    case R.id.share_to_qq_zone:
                        if (1 == contentType) {
                            Content content = contentOrJournal.content;
                            shareTitle = contentOrJournal.content.getTitle();
                            // For content, pendingId holds the "by group" suffix used as the
                            // summary.
                            pendingId = " by【" + contentOrJournal.content.getGroupInfo().getName() + "】社团";
                            DetailAdapter.this.shareToQzone(shareTitle, pendingId, content.getCover(),
                                    ShareActivity.getShare_url(content.getShareUrl()));
                        } else {
                            Journal journal = contentOrJournal.journal;
                            shareTitle = "分享" + journal.getGroupInfo().getName() + "的日常";
                            pendingId = journal.getContent();
                            if (journal.getImageInfos() != null && journal.getImageInfos().size() > 0) {
                                shareImageUrl = journal.getImageInfos().get(0).getShow_url();
                            } else {
                                shareImageUrl = "http://files.example/default.png";
                            }
                            DetailAdapter.this.shareToQzone(shareTitle, pendingId, shareImageUrl,
                                    ShareActivity.getShare_url(journal.getShareUrl()));
                        }
                        break;
                    case R.id.share_qq_weixinfriend:
                        if (1 == contentType) {
                            Content content = contentOrJournal.content;
                            shareTitle = contentOrJournal.content.getTitle();
                            pendingId = " by【" + contentOrJournal.content.getGroupInfo().getName() + "】社团";
                            DetailAdapter.this.shareToWeixin(shareTitle, pendingId, content.getCover(),
                                    ShareActivity.getShare_url(content.getShareUrl()));
                        } else {
                            Journal journal = contentOrJournal.journal;
                            shareTitle = "分享" + journal.getGroupInfo().getName() + "的日常";
                            pendingId = journal.getTitle();
                            if (journal.getImageInfos() != null && journal.getImageInfos().size() > 0) {
                                shareImageUrl = journal.getImageInfos().get(0).getShow_url();
                            } else {
                                shareImageUrl = "http://files.example/default.png";
                            }
                            DetailAdapter.this.shareToWeixin(shareTitle, pendingId, shareImageUrl,
                                    ShareActivity.getShare_url(journal.getShareUrl()));
                        }
                        break;
                    case R.id.share_more:
                        shareCurrent();
                        break;
                    default:
                        break;
                }
            }
        };
        private boolean canDelete = true;
        private boolean isDisplayed;
        /**
         * Confirms before deleting an answer; canDelete blocks a second request until
         * deleteAnswer's onFinished resets it.
         */
        AnswerAdapter.OnCheckDeleteListener deleteListener = new AnswerAdapter.OnCheckDeleteListener() {

            @Override
            public void onCheckDelete(final Answer answer, final int positon) {
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                    return;
                }
                if (null == SuperPowerApplication.currentUser) {
                    LoginDialogHelper.showValidateLoginDialog(activity, 200);
                    return;
                }
                if (answer != null) {
                    new AlertDialog2.DialogBuilder(activity).setMessage("确定删除该回答?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    if (canDelete) {
                                        canDelete = false;
                                        DetailAdapter.this.deleteAnswer(answer.getId(), positon);
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }

            }
        };


        public DetailAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            screenWidth = ScreenUtils.getScreenWidth(activity);
        }

        private LayoutInflater inflater;
        private final int screenWidth;

        /**
         * One more than the group list for the footer, or 0 before any group exists.
         */
        @Override
        public int getGroupCount() {
            // 最后一个是加载，不属于需要展开的
            int count = 0;
            if (detailGroups != null) {
                count += detailGroups.size() + 1;
            }
            return count;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // The footer group has no children.
            if (groupPosition != detailGroups.size()) {
                DetailItemGroup detailItemGroup = detailGroups.get(groupPosition);
                if (detailItemGroup != null && detailItemGroup.getDetialItems() != null) {
                    List<DetialItem> detialItems = detailItemGroup.getDetialItems();
                    if (detialItems != null && !detialItems.isEmpty()) {
                        count += detialItems.size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return detailGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return detailGroups.get(groupPosition).getDetialItems().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Returns -1 when the row cannot be read, which getChildView turns into an empty view.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // 根据childPosition拿到
            DetailItemGroup list = detailGroups.get(groupPosition);
            int type = -1;
            try {
                type = list.getDetialItems().get(childPosition).type;
            } catch (Exception e) {
            }
            return type;
        }

        @Override
        public int getChildTypeCount() {
            return ITEM_LIMIT;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // The footer reports type 9, inside the range getGroupTypeCount allows.
            return detailGroups.size() == groupPosition ? 9 : detailGroups.get(groupPosition).type;
        }

        @Override
        public int getGroupTypeCount() {
            return defaultCount;
        }

        /**
         * Set true while a detail or comment request is running, so the footer does not start
         * another.
         */
        public void setLoading(boolean isDisplayed) {
            this.isDisplayed = isDisplayed;
        }

        /**
         * Every group is expanded as it is drawn. The footer shows while more comments exist and
         * starts one load per loading cycle: the full detail when no comment page is loaded yet,
         * otherwise the next page. Other groups get a title header, with order tabs only on the
         * comment group, when they have a title and rows, else an empty view.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            expandableListView.expandGroup(groupPosition);
            if (getGroupType(groupPosition) == 9) {
                if (convertView == null) {
                    View view = inflater.inflate(R.layout.footer_loading, parent, false);
                    convertView = view;
                }
                if (hasMoreComments) {
                    convertView.setVisibility(View.VISIBLE);
                    if (!isDisplayed) {
                        isDisplayed = true;
                        if (lastCommentId.equals("0")) {
                            loadPraiseData();
                        } else {
                            loadComments();
                        }
                    }
                } else {
                    convertView.setVisibility(View.GONE);
                }
            } else {
                final DetailItemGroup detailItemGroup = detailGroups.get(groupPosition);
                if (!TextUtils.isEmpty(detailItemGroup.getTitle()) && detailItemGroup.getDetialItems() != null && !detailItemGroup.getDetialItems().isEmpty()) {
                    convertView = inflater.inflate(R.layout.detail_title, parent, false);
                    TextView title = (TextView) convertView.findViewById(R.id.tv_title);
                    title.setText(detailItemGroup.getTitle());

                    LinearLayout orderLayout = (LinearLayout) convertView.findViewById(R.id.commentOrder);
                    TextView orderByTime = (TextView) convertView.findViewById(R.id.orderByTime);
                    TextView orderByHot = (TextView) convertView.findViewById(R.id.orderByHot);

                    if (isOrderByTime) {
                        orderByTime.setSelected(true);
                        orderByHot.setSelected(false);
                    } else {
                        orderByTime.setSelected(false);
                        orderByHot.setSelected(true);
                    }

                    if(detailItemGroup.type==4){
                        orderLayout.setVisibility(View.VISIBLE);
                        orderByTime.setOnClickListener(orderClickListener);
                        orderByHot.setOnClickListener(orderClickListener);
                    }else {
                        orderLayout.setVisibility(View.GONE);
                    }

                } else {
                    convertView = new View(activity);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detailItemGroup.type == 5) {
                            DetailAdapter.this.openPraiserList();
                        }

                    }
                });
            }
            return convertView;
        }

        /**
         * Switches the comment group to the time or hot list. A list holding only its input row
         * resets the cursor and loads the first page; otherwise the cursor becomes the id of its
         * last comment and more is marked available, so paging continues after the rows already
         * held.
         */
        View.OnClickListener orderClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(R.id.orderByTime==v.getId()){
                    isOrderByTime=true;
                    commentGroup.setDetialItems(commentInputItems);
                    if(commentInputItems.size()<=1){
                        lastCommentId = "0";
                        loadComments();
                    }else{
                        lastCommentId=commentInputItems.get(commentInputItems.size()-1).getCommentDataInfo().getId();
                        hasMoreComments=true;
                        notifyDataSetChanged();
                    }

                }else{
                    isOrderByTime=false;
                    commentGroup.setDetialItems(commentItems);
                    if(commentItems.size()<=1){
                        lastCommentId = "0";
                        loadComments();
                    }else{
                        lastCommentId=commentItems.get(commentItems.size()-1).getCommentDataInfo().getId();
                        hasMoreComments=true;
                        notifyDataSetChanged();
                    }
                }
            }
        };

        /**
         * Unknown rows become empty views, new rows are inflated by type, static rows skip
         * binding, and any error while binding is swallowed so one bad row does not stop the list.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            int type = getChildType(groupPosition, childPosition);
            if (type == -1) {
                return new View(parent.getContext());
            }
            if (convertView == null) {
                convertView = createItemView(type, parent);
            }
            if (type == TYPE_STATIC) {
                return convertView;
            }

            // 配置convertView
            DetialItem item = detailGroups.get(groupPosition).getDetialItems().get(childPosition);
            ViewHolder holder = ViewHolder.getViewHolder(convertView);
            try {
                bindItem(holder, item);
            } catch (Exception e) {
            }
            return convertView;

        }
        boolean shown;
        private QQShareApi qqShare;

        /**
         * Maps row types to binders; type 9 and unlisted types bind nothing.
         */
        private void bindItem(ViewHolder holder, DetialItem data) {
            switch (data.type) {
                case 1:
                    bindGroupInfo(holder, data);
                    break;
                case 2:
                    bindTags(holder, data.getTags());
                    break;
                case 3:
                    bindTitle(holder, data.getTitle());
                    break;
                case 4:
                    bindDesc(holder, data.getDesc());
                    break;
                case 5:
                    bindAuthors(holder, data.getAuthors());
                    break;
                case 6:
                    bindStoryItem(holder, data);
                    break;
                case 7:
                    bindCommentHolder(holder, data);
                    break;
                case 8:
                    bindImageItem(holder, data.getImageInfo());
                    break;
                case 10:
                    bindContentInfo(holder, data.getContent());
                    break;
                case 11:
                    bindPoster(holder.getView(R.id.lay_item), data.getJournal());
                    break;
                case 12:
                    bindMagazineCover(holder.getView(R.id.lay_item), data.getJournal());
                    break;
                case 13:
                    bindPublishButton(holder.getView(R.id.lay_item), data);
                    break;
                case 14:
                    bindQuestion(holder, contentOrJournal.journal);
                    break;
                case 15:
                    bindShareButtons(holder);
                    break;
                case 16:
                    bindGroupCard(holder);
                    break;
                case 17:
                    bindPraisers(holder);
                    break;
                case 18:
                    bindContentBody(holder, data.getContent());
                    break;

            }
        }

        /**
         * Lists the first eight praisers separated by " ,  " and, when there are more, appends a
         * suffix with the total praiseCount. Each name becomes a link; for names "ab" and "cde"
         * the text is "ab ,  cde" with links over 0 to 2 and 6 to 9. Tapping elsewhere opens the
         * full praiser list.
         */
        private void bindPraisers(ViewHolder holder) {
            View lay_praisers = holder.getView(R.id.lay_praisers);
            TextView praisersView = holder.getTextView(R.id.tv_praisers);

            String space = " ,  ";

            StringBuilder sb = new StringBuilder();
            boolean haveMore = false;

            int size = praiseUsers.size();
            if (size > 8) {
                size = 8;
                haveMore = true;
            }

            for (int i = 0; i < size; i++) {
                CurrentUser praiser = praiseUsers.get(i);
                if (size - 1 == i) {
                    sb.append(praiser.getUsername());
                } else {
                    sb.append(praiser.getUsername() + space);
                }
            }

            if (haveMore) {
                sb.append("等" + praiseCount + "人赞过");
            }

            String textAll = sb.toString();
            SpannableString spannableText = new SpannableString(textAll);

            int lastLen = 0;
            for (int i = 0; i < size; i++) {
                final CurrentUser praiser = praiseUsers.get(i);
                int len = praiser.getUsername().length();
                int start = lastLen;
                int end = start + len;
                spannableText.setSpan(new ClickableTagSpan() {

                    @Override
                    public void onClick(View widget) {
                        openPersonalPage(null, praiser);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (size - 1 == i) {
                    lastLen += len;
                } else {
                    lastLen += space.length() + len;
                }
            }
            praisersView.setText(spannableText);
            praisersView.setMovementMethod(LinkMovementMethod.getInstance());


            lay_praisers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPraiserList();
                }
            });

        }

        /**
         * Passes the id, module and the entity's praise count to PraiserListActivity.
         */
        private void openPraiserList() {
            Intent intent = new Intent(activity, PraiserListActivity.class);
            intent.putExtra("id", contentId);
            intent.putExtra("module", module);
            int  praiseNum;
            if(contentType==1){
                praiseNum  = contentOrJournal.content.getPraise_num();
            }else{
                praiseNum  = contentOrJournal.journal.getPraise_num();
            }

            intent.putExtra("praise_num", praiseNum);
            startActivity(intent);
        }

        /**
         * Fills the group card, wires follow and open actions, and after layout fills the member
         * strip with as many 30 dp icons with 10 dp gaps as fit, for example 8 in 1000 px at
         * density 3. When members run out first all are shown; otherwise the last slot shows the
         * member count.
         */
        private void bindGroupCard(ViewHolder holder) {
            final PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);

            ImageLoader2.showAsBitmap(activity, groupInfo.getLogo(), iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity, groupInfo.getSuperscript(), iconView.getSubscriptView());

            TextView textView = holder.getTextView(R.id.tv_group_name);
            textView.setText(groupInfo.getName());

            String province = groupInfo.getProvince();
            String city = groupInfo.getCity();
            String address;
            // A province equal to its city is shown once.
            if (province.equals(city)) {
                address = province;
            } else {
                address = province + " " + city;
            }
            holder.getTextView(R.id.tv_address).setText(address);
            holder.getTextView(R.id.tv_intro).setText(groupInfo.getShort_intro());
            attentionView = holder.getImageView(R.id.tv_attention);
            updateFollowButton();
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SuperPowerApplication.currentUser == null) {
                        StatService.onEvent(activity, "count_of_attention_login", "关注跳登陆", 1);
                        LoginDialogHelper.showValidateLoginDialog(activity, 200);
                    } else {
                        toggleGroupFollow();
                    }
                }
            });


            holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupPage(groupInfo, iconView, "fromContentDetailCard");
                }
            });

            final LinearLayout memberIconViews = holder.getLinearLayout(R.id.memberIconViews);
            memberIconViews.post(new Runnable() {
                @Override
                public void run() {
                    int width = memberIconViews.getWidth();
                    if (width < 0) {
                        return;
                    }
                    if (null == groupInfo.getMembers()) {
                        return;
                    }

                    int iconSize = ScreenUtils.dip2px(activity, 30);
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                    params.rightMargin = ScreenUtils.dip2px(activity, 10);

                    int count = width / (params.rightMargin + iconSize);
                    boolean showMore = true;
                    if (count > groupInfo.getMembers().size()) {
                        count = groupInfo.getMembers().size();
                        showMore = false;
                    }
                    memberIconViews.removeAllViews();
                    int subIconSize = ScreenUtils.dip2px(activity, 18);
                    for (int i = 0; i < count; i++) {
                        if (i == count - 1 && showMore) {
                            TextView countView = (TextView) View.inflate(activity, R.layout.view_group_detail_member_count, null);
                            countView.setText("" + groupInfo.getMember_num());
                            countView.setLayoutParams(params);
                            memberIconViews.addView(countView);
                        } else {
                            final SimpleUser user = groupInfo.getMembers().get(i);
                            PublicIconView userView = (PublicIconView) View.inflate(activity, R.layout.view_praiser, null);
                            userView.setLayoutParams(params);
                            ImageLoader2.showAsBitmapWithCenterCrop(activity, user.getHead_pic(), userView.getIconView());
                            userView.setSubIconSize(subIconSize);
                            userView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openUserProfile(user, v);
                                }
                            });
                            memberIconViews.addView(userView);
                        }
                    }
                }
            });
        }

        private void bindShareButtons(ViewHolder holder) {
            holder.getView(R.id.share_to_weibo).setOnClickListener(shareClickListener);
            holder.getView(R.id.share_to_qq_zone).setOnClickListener(shareClickListener);
            holder.getView(R.id.share_qq_weixinfriend).setOnClickListener(shareClickListener);
            holder.getView(R.id.share_more).setOnClickListener(shareClickListener);

        }

        /**
         * Creates the WeChat API once, loads a 100x100 thumbnail and sends a web page message to
         * the timeline from the image callback, so the request goes out only after the thumbnail
         * arrives. The title and content are joined as the title, and the transaction is the
         * current time in milliseconds.
         */
        private void shareToWeixin(final String title, final String content, String img_url, final String redirect_url) {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
                wxApi.registerApp("YOUR_WX_APP_ID");
            }
            ImageLoader2.getBitmapFromUrl(getApplicationContext(), img_url, new SimpleTarget(100, 100) {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {

                    WXWebpageObject webpageObj = new WXWebpageObject();
                    webpageObj.webpageUrl = redirect_url;

                    WXMediaMessage wxMsg = new WXMediaMessage(webpageObj);
                    wxMsg.title = title + content;
                    wxMsg.description = "";

                    wxMsg.setThumbImage(ImageCompressor.getScaledBitmap((Bitmap) resource, 100));

                    final SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                    localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
                    localReq.transaction = "" + System.currentTimeMillis();
                    localReq.message = wxMsg;
                    wxApi.sendReq(localReq);

                }
            });


        }

        /**
         * Shares the title, summary, target URL and, when given, one image URL to QQ zone,
         * reporting through shareListener.
         */
        private void shareToQzone(String title, String summary, String imageUrl, String redirect_url) {
            final ArrayList<String> imageUrls = new ArrayList<>();
            if (imageUrl != null) {
                imageUrls.add(imageUrl);
            }
            if (qqShare == null) {
                qqShare = QQShareApi.createInstance("YOUR_QQ_APP_ID", activity);
            }
            Bundle params_qzone = new Bundle();
            params_qzone.putString("title", title);
            params_qzone.putString("targetUrl", ShareActivity.getShare_url(redirect_url));
            params_qzone.putString("summary", summary);
            if (imageUrls != null && imageUrls.size() > 0) {
                params_qzone.putStringArrayList("imageUrl", imageUrls);
            }
            qqShare.shareToQzone(activity, params_qzone, shareListener);

        }

        /**
         * Shows the question, answer count and asker, and binds a new AnswerAdapter over the
         * answers, which are kept in the answers field so deleteAnswer can remove one.
         */
        private void bindQuestion(ViewHolder holder, Journal journal) {
            TextView answer_num = holder.getTextView(R.id.tv_top);
            Question questionData = journal.getQuestion();
            if (questionData != null) {
                holder.getTextView(R.id.question).setText(questionData.getContent());
                String answerNum = questionData.getAnswer_num();
                answer_num.setText(answerNum + "人回应了社团提问：");

                final CurrentUser user = questionData.getUser();
                if (user != null) {

                    final PublicIconView iconView = holder.getPublicIconView(R.id.user_icon);

                    ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), iconView.getIconView());
                    ImageLoader2.showWithNoPlaceHolder(activity, user.getSupercript(), iconView.getSubscriptView());
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkUtils.dataConnected(activity)) {
                                ToastUtils.showShortToast(activity, R.string.no_network);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("user_flag", user);
                                ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, iconView);
                            }
                        }
                    });

                }

                answers = questionData.getListAnswer();
                if (answers != null && answers.size() > 0) {
                    ListView answerListView = (ListView) holder.getView(R.id.lv_answer_list);
                    answerAdapter = new AnswerAdapter(activity);

                    answerAdapter.setOnCheckDeleteListener(deleteListener);
                    answerListView.setAdapter(answerAdapter);

                    answerAdapter.setData(answers);
                }
            }

        }


        /**
         * Removes the answer locally only when the position is still inside the list; onFinished
         * allows the next delete.
         */
        private void deleteAnswer(String mId, final int position) {
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            } else {
                showDialog(activity);
                StringBuilder sb = new StringBuilder();
                sb.append(ApiUrls.DELETE_ANSWER_URL);
                sb.append("&id=").append(mId);
                NetworkHelper.get(this, sb, new JsonApiCallback() {

                    @Override
                    public void onSuccessed(JSONObject result, String msg) {
                        if (answers != null && answers.size() > 0 && position < answers.size()) {
                            answers.remove(position);
                            answerAdapter.setData(answers);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                    }

                    @Override
                    public void onFinished() {
                        canDelete = true;
                        dissMissDialog();
                    }
                });
            }
        }

        /**
         * Opens PublishCompose with request code 100; onActivityResult adds the returned story.
         */
        private void bindPublishButton(View view, DetialItem detialItem) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PublishCompose.class);
                    intent.putExtra("content_id", contentId);
                    startActivityForResult(intent, 100);

                }
            });
        }

        private void bindMagazineCover(View magazineLayout, final Journal journal) {

            ImageView magazineCoverView = (ImageView) magazineLayout.findViewById(R.id.iv_cover);
            magazineCoverView.setImageDrawable(null);
            MagazineCover magazineCover = journal.getMagazineCover();


            // The cover is half the screen width and about one and a half times as tall, so a 1080
            // px screen gives a 540 px wide cover roughly 810 px high.
            int mMaxW = ScreenUtils.getScreenWidth(activity);
            int mMagazineMaxW = mMaxW / 2;
            AbsListView.LayoutParams magazineLayoutParams = new AbsListView.LayoutParams(mMaxW, AbsListView.LayoutParams.WRAP_CONTENT);

            magazineLayout.setLayoutParams(magazineLayoutParams);

            // covers are shown at a 2:3 width-to-height ratio
            LinearLayout.LayoutParams magazineCoverParams = new LinearLayout.LayoutParams(mMagazineMaxW, (int) (mMagazineMaxW * 1.0f / 0.6666667F));
            magazineCoverParams.leftMargin = ScreenUtils.dip2px(activity, 16);
            magazineCoverView.setLayoutParams(magazineCoverParams);

            ImageLoader2.showWithCenterCrop(activity, magazineCover.getCover(), magazineCoverView);
            magazineCoverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MagazineCover magazineCover = journal.getMagazineCover();
                    Intent intent = new Intent(activity, MagazineBrowseActivity.class);
                    intent.putExtra("id", magazineCover.getId());
                    startActivity(intent);
                }
            });

        }

        /**
         * Fits the first image into half the screen width once per ImageInfo, keeping its ratio:
         * 800 by 1200 with a 540 cap becomes 540 by 810, and smaller images keep their size. A
         * successful load sets isLoadComplate, which the preview click requires.
         */
        private void bindPoster(View posterLayout, Journal data) {
            ImageView posterView = (ImageView) posterLayout.findViewById(com.torbero.superpower.R.id.iv_cover);
            final int mMaxW = ScreenUtils.getScreenWidth(activity);
            final int mPosterMaxW = mMaxW / 2;
            AbsListView.LayoutParams magazineLayoutParams = new AbsListView.LayoutParams(mMaxW,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            posterLayout.setLayoutParams(magazineLayoutParams);
            List<ImageInfo> imageInfos = data.getImageInfos();
            if (imageInfos != null && imageInfos.size() > 0) {
                final ImageInfo imageInfo = imageInfos.get(0);
                if (imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                    if (!imageInfo.isResize) {
                        int width = imageInfo.getWidth();
                        int tem = width;
                        int height = imageInfo.getHeight();
                        if (width > mPosterMaxW) {
                            width = mPosterMaxW;
                            height = (int) (height * 1.f / (tem * 1.f / mPosterMaxW));
                        }
                        imageInfo.setWidth(width);
                        imageInfo.setHeight(height);
                        imageInfo.isResize = true;
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageInfo.getWidth(),
                            imageInfo.getHeight());
                    layoutParams.leftMargin = ScreenUtils.dip2px(activity, 16.0f);
                    posterView.setLayoutParams(layoutParams);
                    ImageLoader2.showWithCenterCrop(activity, imageInfo.getShow_url(), posterView,
                            new RequestListener<String, GlideDrawable>() {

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
                } else {
                    // Height is the half-screen cap divided by 0.6666667. For example, a 540 cap gives 810 px.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mPosterMaxW
                            * 1.0f / 0.6666667f));
                    layoutParams.leftMargin = ScreenUtils.dip2px(activity, 16.0f);
                    posterView.setLayoutParams(layoutParams);
                    ImageLoader2.showWithCenterCrop(activity, imageInfo.getShow_url(), posterView,
                            new RequestListener<String, GlideDrawable>() {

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

        /**
         * Opens the preview only after the first image has loaded, passing the view's screen
         * rectangle for the opening animation and disabling the default transition.
         */
        private void openPosterPreview(View view, Journal data) {
            ArrayList<ImageInfo> datas = ((ArrayList<ImageInfo>) data.getImageInfos());
            if (datas != null && datas.size() > 0) {
                if (datas.get(0).isLoadComplate) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int y = location[1];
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


        /**
         * Shows the story author and text; tapping the row opens the options menu only for items
         * without a desc, marking the selection as a story.
         */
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
                    ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, v);
                }
            });
            viewHolder.getTextView(com.torbero.superpower.R.id.tv_content).setText(story.getContent());
            viewHolder.getView(com.torbero.superpower.R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(data.getDesc())) {
                        isCommentFromItem = true;
                        openCommentDialog(data.getStory());
                    }
                }
            });
        }

        /**
         * Opens the options dialog with request code 300 for the chosen comment or story, passing
         * whether it can be deleted.
         */
        private void openCommentDialog(CommentDataInfo item) {
            if (item != null) {
                selectedComment = item;
                Intent intent = new Intent(activity, CommentOptionDialogActivity.class);
                intent.putExtra("can_del", selectedComment.isCan_del());
                startActivityForResult(intent, PAGE_TYPE_C);
                overridePendingTransition(0, 0);
            }
        }

        /**
         * Type-10 rows build a music player inside the row instead of the header.
         */
        private void bindContentInfo(ViewHolder viewHolder, final Content data) {
            initMusicView(viewHolder.getView(com.torbero.superpower.R.id.lay_item),
                    data);
            bindContent(data);
            bindDanmuInput(viewHolder, data);
        }

        /**
         * Type-18 rows show the lyrics, the category and time line, and the authors below the
         * music header.
         */
        private void bindContentBody(ViewHolder viewHolder, Content data) {
            bindLyricsViews(viewHolder.getView(com.torbero.superpower.R.id.lay_item), data);
            bindContentDesc(viewHolder);
            ContentOrJournalDetailActivity.this.bindAuthors(data);
            bindLyrics(data);
        }

        /**
         * Same danmu input behavior as the header, plus a new KeyboardWatcher that replaces the
         * activity's current one.
         */
        private void bindDanmuInput(ViewHolder viewHolder, final Content data) {
            danmuView2 = (DanmuView) viewHolder.getView(com.torbero.superpower.R.id.danmuView);
            userIconView = viewHolder.getPublicIconView(com.torbero.superpower.R.id.userIconView);
            danmuInputBox = viewHolder.getEditText(com.torbero.superpower.R.id.danmuInputBox);
            danmuInputBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isExpanded = true;
                    return false;
                }
            });
            danmuInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        commentBar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            });
            if (isExpanded) {
                danmuInputBox.requestFocus();
            }
            viewHolder.getView(com.torbero.superpower.R.id.sendDanmuView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity, PAGE_TYPE_B);
                    } else {
                        String text = danmuInputBox.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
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
                    danmuInputBox.clearFocus();
                    commentBar.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    isExpanded = false;
                    expandableListView.smoothScrollToPositionFromTop(0, 0);
                }
            });
        }

        /**
         * Sizes the image to the screen width once: wider images shrink and narrower ones grow
         * with their ratio, and a missing width gives full width with wrapped height. For example
         * 2160 by 1440 on 1080 px becomes 1080 by 720, and 540 by 300 becomes 1080 by 600.
         */
        private void bindImageItem(ViewHolder viewHolder, ImageInfo data) {
            ImageView imageView = viewHolder.getImageView(com.torbero.superpower.R.id.iv_picture);
            ImageView gif_flag = (ImageView) viewHolder.getView(com.torbero.superpower.R.id.iv_gif_falg);
            WebView webView = viewHolder.getWebView(com.torbero.superpower.R.id.iv_web_view);
            final int position = data.position;
            if (!data.isResize) {
                int width = data.getWidth();
                int tem = width;
                int height = data.getHeight();
                if (width > screenWidth) {
                    width = screenWidth;
                    height = (int) (height * 1.f / (tem * 1.f / screenWidth));
                } else if (tem <= 0) {
                    width = screenWidth;
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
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
            danmuView.setLayoutParams(layoutParams);
            // Images taller than 4096 px on one device brand are shown in a WebView instead of an
            // ImageView.
            if (data.getHeight() > 4096 && Build.BRAND.startsWith("Meizu")) {
                //为了兼容魅族，使用webview代替图片
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The initial scale in percent makes the image fill the screen width; for example
                // 1080 / 720 * 100 gives 150.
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
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                this.startX = x;
                                this.startY = y;
                                break;
                            case MotionEvent.ACTION_UP:
                                float dy = y - startY;
                                // A touch that moved less than 10 px vertically counts as a tap
                                // and opens the preview; the listener returns true, so the WebView
                                // itself never receives the touches.
                                if (Math.abs(dy) < 10) { //点击事件
                                    Intent intent = new Intent();
                                    intent.setClass(activity, PreviewPictureActivity.class);
                                    intent.putExtra("images", ((ArrayList<ImageInfo>) imageInfos));
                                    intent.putExtra("is_from_magezine", true);
                                    intent.putExtra("id", contentId);
                                    intent.putExtra("type", contentType);
                                    if (contentOrJournal.type == 1) {
                                        intent.putExtra("arrow_sava", contentOrJournal.content.getAllow_save()
                                                .equals("1"));
                                    }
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
                        // Danmu is loaded only if the row still shows the image this client was
                        // made for.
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
                        // Loads danmu when the row still shows this image, then shows the guide on
                        // the first image to load.
                        if (this.imageInfo.position == position) {
                            loadDanmuJson(danmuView, imageInfo);
                        }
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

        /**
         * Passes this image's entry from the danmu array with its resized size and the current
         * visibility; images beyond the array or without an entry get no danmu.
         */
        private void loadDanmuJson(DanmuView danmuView, ImageInfo imageInfo) {
            if (jsonArray != null && jsonArray.length() > 0 && imageInfo.position < jsonArray.length()) {
                String json_str = jsonArray.optString(imageInfo.position);
                if (!TextUtils.isEmpty(json_str)) {
                    danmuView.setImageListDanmuJson(json_str, imageInfo.getResizeW(), imageInfo.getResizeH(), showDanmu);
                }
            }
        }

        private void bindCommentHolder(ViewHolder holder, final DetialItem detialItem) {
            final CommentDataInfo data = detialItem.getCommentDataInfo();
            final PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity,200);
                    } else
                    openPersonalPage(v, data.getFrom_user());
                }
            });
            if (detialItem.isCommentInput) {
                holder.getView(R.id.commentLayout).setVisibility(View.GONE);
                View view = holder.getView(R.id.inputCommentView);
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SuperPowerApplication.currentUser == null) {
                            LoginDialogHelper.showValidateLoginDialog(activity,200);
                            UrlUtils.StaticPopOutLogin("fromComment",activity);
                        } else {
                            selectedComment = null;
                            showReplyInput();
                        }
                    }
                });
                if(SuperPowerApplication.currentUser != null){
                    ImageLoader2.showAsBitmap(activity,SuperPowerApplication.currentUser.getHead_pic(),iconView.getIconView());
                    ImageLoader2.showWithNoPlaceHolder(activity,SuperPowerApplication.currentUser.getSupercript(),iconView.getSubscriptView());
                }else{
                    iconView.getIconView().setImageResource(R.drawable.ic_launcher);
                }
                holder.getView(R.id.lay_item).setOnClickListener(null);
            } else {
                holder.getView(R.id.inputCommentView).setVisibility(View.GONE);
                holder.getView(R.id.commentLayout).setVisibility(View.VISIBLE);
                ImageLoader2.showAsBitmap(activity,data.getFrom_user().getHead_pic(),iconView.getIconView());
                ImageLoader2.showWithNoPlaceHolder(activity,data.getFrom_user().getSupercript(),iconView.getSubscriptView());
                String userName = data.getFrom_user().getUsername();
                if (!TextUtils.isEmpty(data.getFrom_user().getGroup_name()))
                    userName = userName + "@" + data.getFrom_user().getGroup_name();
                holder.getTextView(R.id.tv_username).setText(userName);
                holder.getTextView(R.id.tv_time).setText(data.getCreat_time());
                TextView contentView = holder.getTextView(R.id.tv_content);
                String content = data.getContent();
                final CurrentUser to_user = data.getTo_user();
                // A to_uid of "0" means a top-level comment with no reply target.
                if (!data.getTo_uid().equals("0")) {
                    String at = "@" + to_user.getUsername() + ":";
                    content = at + content;
                    SpannableString spannableText = new SpannableString(content);
                    spannableText.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(
                                    R.color.blue));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            openPersonalPage(null, to_user);
                        }
                    }, 0, at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableText.setSpan(new ForegroundColorSpan(SuperPowerApplication.getInstance().getResources().getColor(
                            R.color.blue)), 0, at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    contentView.setText(spannableText);
                } else {
                    contentView.setText(content);
                }
                bindPraise(holder.getTextView(R.id.tv_praise),data);
                holder.getTextView(R.id.tv_praise).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(SuperPowerApplication.currentUser == null){
                            LoginDialogHelper.showValidateLoginDialog(activity,200);
                            return;
                        }
                        // Already praised comments ignore the tap, since praiseComment only adds
                        // praise.
                        if(!data.is_praise()){
                            praiseComment(data,(TextView) v);
                        }
                    }
                });
                holder.getView(R.id.lay_item).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideInputBar();
                        openCommentList(data);
                    }
                });
                bindReplies(holder, detialItem.getCommentDataInfo());
            }
        }

        /**
         * Opens the reply page with request code 400; onActivityResult writes the returned replies
         * and counts onto the same selectedComment.
         */
        private void openCommentList(CommentDataInfo commentDataInfo) {
            selectedComment = commentDataInfo;
            Intent intent = new Intent();
            intent.setClass(activity, CommentListActivity.class);
            intent.putExtra("module",module);
            intent.putExtra("id", commentDataInfo.getId());
            intent.putExtra("is_from_content",true);
            startActivityForResult(intent, REQUEST_TO_COMMENT);
        }

        /**
         * Rebuilds the reply views and links each reply to its parent, which deleteComment uses to
         * remove it from the parent's list. A reply to someone gets a linked name after the
         * two-character prefix, for example "回复Tom:hi" links 2 to 5. Replies past three are
         * summarized, so reply_num 5 shows 2 more.
         */
        private void bindReplies(ViewHolder holder, final CommentDataInfo parentComment) {
            List<CommentDataInfo> childComments = parentComment.getReply();
            LinearLayout childCommentsLay = holder.getLinearLayout(R.id.child_comments);
            childCommentsLay.removeAllViews();
            if (childComments == null || childComments.isEmpty()) {
            } else {
                childCommentsLay.setVisibility(View.VISIBLE);
                for (int i = 0; i < childComments.size(); i++) {
                    final CommentDataInfo commentDataInfo = childComments.get(i);
                    commentDataInfo.setParentComment(parentComment);
                    View childView = View.inflate(activity, R.layout.detail_comment_child, null);
                    TextView userNameView = (TextView) childView.findViewById(R.id.userName);
                    userNameView.setText(commentDataInfo.getFrom_user().getUsername());
                    userNameView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPersonalPage(null, commentDataInfo.getFrom_user());
                        }
                    });
                    ((TextView) childView.findViewById(R.id.tv_time))
                            .setText(commentDataInfo.getCreat_time());
                    SpanableTextView contentView = (SpanableTextView) childView
                            .findViewById(R.id.comment_content);
                    contentView.setOnClickSpanListener(new SpanableTextView.OnClickSpanListener() {
                        @Override
                        public void onClickSpan() {
                        }
                    });
                    String content = commentDataInfo.getContent();
                    final CurrentUser to_user = commentDataInfo.getTo_user();
                    if (!commentDataInfo.getTo_uid().equals("0")) {
                        content = "回复" + to_user.getUsername() + ":" + content;
                        SpannableString spannableText = new SpannableString(content);
                        spannableText.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openPersonalPage(null, commentDataInfo.getTo_user());
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(
                                        R.color.blue));
                                ds.setUnderlineText(false);
                            }
                        }, 2, to_user.getUsername().length() + 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(spannableText);
                        contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        contentView.setText(commentDataInfo.getContent());
                    }
                    childCommentsLay.addView(childView);
                }
            }
            int moreNum = parentComment.getReply_num() - 3;
            TextView moreCountView = holder.getTextView(R.id.more_count);
            if (moreNum > 0) {
                moreCountView.setVisibility(View.VISIBLE);
                moreCountView.setText("查看更多" + moreNum + "条回复");
            } else {
                moreCountView.setText("");
                moreCountView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the praise count with the pressed or normal agree icon, its bounds set so
         * setCompoundDrawables draws it.
         */
        private void bindPraise(TextView textView, CommentDataInfo data) {
            textView.setText(""+data.getPraise_num());
            if (data.is_praise()) {
                Drawable drawable= getResources().getDrawable(R.drawable.organize_button_agree_pressed);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable,null,null,null);
            } else {
                Drawable drawable= getResources().getDrawable(R.drawable.organize_button_agree);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable,null,null,null);
            }
        }

        /**
         * A tag tap opens AboutMeActivity with type 2 and the tapped tag.
         */
        private void bindTags(ViewHolder holder, List<String> tips) {
            MultiTagView tagView = (MultiTagView) holder.getView(R.id.tv_tags);
            tagView.setShowAddButton(false);
            tagView.removeAllTagView();
            tagView.addTags((ArrayList<String>) tips, R.drawable.tag_searched_bg,
                    getResources().getColor(R.color.tag_searched));
            tagView.setonClick(new MultiTagView.OnTagClickListener() {
                @Override
                public void onClickButton(String tip, TextView button) {
                    Intent intent = new Intent(activity, AboutMeActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("tag", tip);
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Builds the same tag links in a plain TextView, each tag followed by three spaces; for
         * "a" and "bc" the links cover 0 to 1 and 4 to 6.
         */
        private void bindClickableTags(ViewHolder holder, List<String> tips) {
            TextView tipsView = holder.getTextView(R.id.tv_tags);
            final String space = "   ";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tips.size(); i++) {
                String tip = tips.get(i);
                sb.append(tip + space);
            }
            String textAll = sb.toString();
            SpannableString spannableText = new SpannableString(textAll);
            int lastLen = 0;
            for (int i = 0; i < tips.size(); i++) {
                final String tip = tips.get(i);
                int len = tip.length();
                spannableText.setSpan(new ClickableTagSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(activity, AboutMeActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("tag", tip);
                        activity.startActivity(intent);
                    }
                }, lastLen, lastLen + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastLen = lastLen + space.length() + len;
            }
            tipsView.setText(spannableText);
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Same rules as the activity's bindAuthors for the type-5 row: null entries are skipped,
         * an empty name ends the list, and links open the author's profile.
         */
        private void bindAuthors(ViewHolder holder, List<SimpleUser> authors) {
            TextView authorsView = holder.getTextView(R.id.tv_authors);
            authorsView.setText("");
            for (int i = 0; i < authors.size(); i++) {
                final SimpleUser simpleUser = authors.get(i);
                if (simpleUser == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                final String userName = simpleUser.getUsername();
                final String userId = simpleUser.getId();
                if (TextUtils.isEmpty(userName)) {
                    break;
                }
                sb.append(userName);
                String cn = simpleUser.getCn();
                if (!TextUtils.isEmpty(cn)) {
                    sb.append("_").append(cn);
                }
                SpannableString spanString = new SpannableString(sb.toString());
                if (TextUtils.isEmpty(simpleUser.getId())) {
                    spanString
                            .setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0,
                                    userName.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            openAuthorProfile(userId);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#00b4ff"));
                            ds.setUnderlineText(false);
                        }
                    }, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                authorsView.append(spanString);
                if (i < authors.size() - 1) {
                    authorsView.append("\n");
                }
            }
            authorsView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        private void bindDesc(ViewHolder holder, String desc) {
            TextView descView = holder.getTextView(R.id.tv_desc);
            descView.setText(desc);
        }

        private void bindTitle(ViewHolder holder, String title) {
            TextView titleView = holder.getTextView(R.id.tv_title);
            titleView.setText(title);
            bindContentDesc(holder);
        }

        /**
         * Shows the content's category title and creation time separated by two spaces, or the
         * time alone when there is no category; journals always show only the time.
         */
        private void bindContentDesc(ViewHolder holder) {
            String title="";
            String desc;
            if(contentType==1){
                title=contentOrJournal.content.getCategoryTitle();
                desc=contentOrJournal.content.getCreate_time();
            }else{
                desc=contentOrJournal.journal.getCreate_time();
            }
            if(TextUtils.isEmpty(title))
                title=desc;
            else
                title=title+"  "+desc;
            TextView descView=holder.getTextView(R.id.tv_desc);
            descView.setText(title);
        }

        /**
         * Binds a group-info row with its logo, name, publisher and time; the card opens the
         * activity's groupInfo, and the follow button either asks for login or toggles following.
         */
        private void bindGroupInfo(ViewHolder holder, DetialItem detialItem) {
            final GroupInfo2 groupInfo = detialItem.getGroupInfo();
            PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);
            TextView nameView = holder.getTextView(R.id.tv_name);
            final TextView promulgatorView = holder.getTextView(R.id.tv_promulgator);
            final SimpleUser user = detialItem.getUser();
            promulgatorView.setText(user.getUsername());
            TextView timeView = holder.getTextView(R.id.tv_time);
            attentionView = holder.getImageView(R.id.tv_attention);
            ImageLoader2.showAsBitmap(activity,groupInfo.getLogo(),iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity,groupInfo.getSuperscript(),iconView.getSubscriptView());
            nameView.setText(groupInfo.getName());
            timeView.setText(detialItem.getTime());
            holder.getView(R.id.lay_item).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupPage(ContentOrJournalDetailActivity.this.groupInfo, iconView,
                            "fromContentDetailCard");
                }
            });
            updateFollowButton();
            attentionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity,200);
                    } else
                        toggleGroupFollow();
                }
            });
            promulgatorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserProfile(user,null);
                }
            });
            TextView timeTextView = holder.getTextView(R.id.tv_time);
            timeTextView.setText(detialItem.getTime());
            if (hideDividerLine) {
                holder.getView(R.id.v_line).setVisibility(View.GONE);
            }
        }

        /**
         * Inflates the layout for a row type; poster and magazine rows share one layout, type 99
         * gets a plain view, and types not listed leave the result null.
         */
        private View createItemView(int childType, ViewGroup parent) {
            View convertView = null;
            switch (childType) {
                case 8:
                    convertView =
                            inflater.inflate(R.layout.detail_image, parent, false);
                    break;
                case 1:
                    convertView =
                            inflater.inflate(R.layout.detail_group_info, parent, false);
                    break;
                case 2:
                    convertView =
                            inflater.inflate(R.layout.detail_tag2, parent, false);
                    break;
                case 3:
                    convertView =
                            inflater.inflate(R.layout.detail_article_title, parent, false);
                    break;
                case 4:
                    convertView =
                            inflater.inflate(R.layout.detail_article_desc, parent, false);
                    break;
                case 5:
                    convertView =
                            inflater.inflate(R.layout.detail_article_authors, parent, false);
                    break;
                case 6:
                    convertView =
                            inflater.inflate(R.layout.detail_story, parent, false);
                    break;
                case 7:
                    convertView =
                            inflater.inflate(R.layout.detail_comment, parent, false);
                    break;
				case 10:
					convertView =
							inflater.inflate(R.layout.detail_music, parent, false);
					break;
				case 13:
					convertView =
						inflater.inflate(R.layout.detail_story_add, parent, false);
					break;
				case 14:
					convertView =
						inflater.inflate(R.layout.detail_question, parent, false);
					break;
				case 15:
					convertView =
							inflater.inflate(R.layout.detail_share, parent, false);
					break;
                case 11:
                case 12:
                    convertView =
                            inflater.inflate(R.layout.detail_poster_or_magazine, parent, false);
                    break;
                case 16:
                    convertView =
                            inflater.inflate(R.layout.detail_group_detail2, parent, false);
                    break;
                case 17:
                    convertView =
                            inflater.inflate(R.layout.detail_praise2, parent, false);
                    break;
                case 18:
					convertView =
							inflater.inflate(R.layout.detail_music_sub, parent, false);
					break;
                case 99:
                    convertView = new View(activity);
                    break;
                default:
            }
            return convertView;
        }

    }

    /**
     * Ignores every broadcast unless this page's content is the global current item, then updates
     * the progress bar, time label, play state, loading overlay and buffer bar. A kill broadcast
     * resets the music data.
     */
    class MusicStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)
                    || PlayData.currentContent == null
                    || contentOrJournal == null
                    || contentOrJournal.content == null
                    || !contentOrJournal.content.equals(PlayData.currentContent)) {
                return;
            }
            if (action.equals("com.music.progress")) {
                // 音乐播放进度
                int current = intent.getIntExtra("player_current_time", 0);// 当前播放进度
                // A missing duration defaults to 1 so the division below cannot divide by zero;
                // for example max 1000, current 45000 and duration 180000 give 250.
                int duration = intent.getIntExtra("player_duration", 1);// 获取音频时长
                musicDuration = duration;

                if (progressBar != null) {

                    if (!progressBar.isPressed()) {
                        long pos = progressBar.getMax() * current / duration;
                        progressBar.setProgress((int) pos);
                    }

                    // Danmu that is prepared but not yet started is moved to the music position
                    // and resumed if paused.
                    if (danmuView2 != null && danmuView2.isPrepared() && !danmuView2.isStarted()) {
                        danmuView2.seekTo(current);
                        if (danmuView2.isPaused()) {
                            danmuView2.resume();
                        }
                    }

                }

                if (currentProgressView != null) {
                    currentProgressView.setText(MusicUtils.makeTimeString(context, current / 1000));
                }
            } else if ("com.music.isplaying".equals(action)) {
                boolean isPlaying = intent.getBooleanExtra("player_playing_flag", false);
                setPlayButtonVisible(true);
                updatePlayState(isPlaying);


                if(playButton2 != null) {
                    if (isPlaying) {
                        playButton2.setImageResource(R.drawable.uvv_stop_btn);
                    } else {
                    //记录当前进度

                        PlayData.currentDuration = intent.getIntExtra("music_current_progress", 0);
                        playButton2.setImageResource(R.drawable.uvv_player_player_btn);
                        // The paused position saved in PlayData and on the item is what
                        // restorePlaybackState copies back on the next visit.
                        PlayData.currentContent.setCurrentProgress(PlayData.currentDuration);
                    }
                }



                PlayData.currentContent.setMusicIsPlaying(isPlaying);
            } else if ("com.show.buffering.loading.action".equals(action)) {
                // loading状态
                boolean isLoading = intent.getBooleanExtra("show_loading_flag", false);
                if (loadingLayout != null) {
                    if (isLoading) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            }
                    }
                PlayData.currentContent.setMusicIsLoading(isLoading);
            } else if (action.equals("com.music.second.progress")) {
                // 缓冲进度
                int secondPosition = intent.getIntExtra("player_second_progress", -1);
                if (-1 != secondPosition && progressBar != null) {
                    progressBar.setSecondaryProgress(secondPosition);
                }
            } else if (action.equals("com.music.killed")) {
                MusicUtils.resetMusicData();
            }
        }

    }

    /**
     * Turns the bar position into milliseconds using musicDuration from the receiver: 250 of 1000
     * on a 180000 ms track gives 45000. Releasing the thumb seeks the player and a running danmu
     * layer, but only when this content is the global current item.
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        Content content;

        int progress;

        public ProgressSeekListener(Content content) {
            super();
            this.content = content;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int m = progress * musicDuration;
            m = m / seekBar.getMax();
            this.progress = m;
            updateTimeText(m);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (content == null
                    || PlayData.currentContent == null
                    || !content.equals(PlayData.currentContent)
                    || musicPlayer == null) {
                return;
            }
            musicPlayer.seek(progress);
            if(danmuView2.isPrepared()&&!danmuView2.isPaused()){
                danmuView2.seekTo(progress);
            }

        }

    }
    public static final String CONTENT = "content";
    boolean isLoaded;

    private boolean isDataLoaded;
    /**
     * Request code for the reply page; the matching result updates selectedComment.
     */
    private static final int REQUEST_TO_COMMENT = 400;
    private boolean isContent;

}
