package com.torbero.superpower;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.SurfaceViewplayer.PlayerController;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.DetailItemGroup;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.danmu.DanmuViewDetail;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.AlertDialog2;
import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.ImageLoader2;
import unnamed.JsonApiCallback;
import unnamed.KeyboardWatcher;
import unnamed.LoginDialogHelper;
import unnamed.MusicUtils;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.op;
import de.greenrobot.event.EventBus;
import com.bumptech.glide.request.target.Target;

public class ContentOrJournalDetailActivity extends BaseNormalActivity  implements MyPlayerViewDetail.PlayerCallback {
    private Activity activity;
    private ImageView[] page_indicator;
    private  View commentBar;
    private TextView send_btn;
    private DetailAdapter adapter;
    private EditText commentInput;
    private List<DetialItem> dataList;
    private LayoutInflater layoutInflater;
    private LinearLayout top;

    JSONArray jsonArray;
    private String contentId;
    private ContentOrJournal contentOrJournal;

    private int contentType;
    /*数据类型*/
    private String module;

    public static final String STORAGE_KEY = "storage";
    public static final String JSON_STR_KEY = "json_str";
    public static final String ID_KEY = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DEFAULT = "default";
    public static final String SHOW_GUIDE_KEY = "show_guide";
    public static final String isCommentKey = "is_comment";
    private GroupInfo2 info;

    private ExpandableListView detail_list;
    private InputMethodManager inputMethodManager;

    private DetailItemGroup group0,contentGroup;
    private TextView groupName_id,author_id;
    private View group_view;
    private PublicIconView groupIconView;
    private SimpleUser user;
    private CommentDataInfo comment;
    private int countComment;

    private boolean isPraise;
    private boolean isAwaitingReload;
    private boolean isAdapterSet;

    private LinearLayout commentLayout;
    private boolean isPause;

    private ImageView commentToggle;
    private ViewPager bottom_view_pager;
    private View bottom_view;

    private KeyboardWatcher watcher;
    private EditText danmuEditText;
    private EditText danmuFullInputBox;
    private View danmuInputLayout;
    private View danmuFullInputLayout;
    private PublicIconView user_head;
    /*  弹幕使用 */
    private DanmuViewDetail danmuView;
    private int danmuHeight;

    View videoView;
    /**
     * Static, so it is shared by every instance of this class. Callers check it for null before
     * use.
     */
    static MyPlayerViewDetail playerView;
    private ImageView video_start;
    private ImageView video_back,video_share;
    PlayerController playController;

    private View loadMore_view;

    boolean isInputFocusPending;
    ObjectAnimator animator;

    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message starts the player if one exists; the message content is ignored.
            super.handleMessage(msg);
            if (playerView!=null) {
                playerView.start();
            }
        }
    };

    // 图片加载监听，保存对应的图片信息
    abstract class ImageInfoRequestListener implements op<String, Bitmap> {
        public ImageInfo imageInfo;

        public ImageInfoRequestListener(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * initDanmuViews must run before the player listeners are set, because onPrepared uses
     * danmuView. adjustVideoHeight needs videoView assigned, because it posts to it. On mobile
     * data, playback starts only after the user confirms in the dialog.
     */
    private void initVideoPlayer() {
        View videoLayout=layoutInflater.inflate(R.layout.view_new_journal_video_detail,null);
        initDanmuViews(videoLayout);
        videoView = videoLayout;
        top.addView(videoView);
        playerView = (MyPlayerViewDetail) videoView.findViewById(R.id.videoView);

        adjustVideoHeight();
        video_start = (ImageView) videoView.findViewById(R.id.video_start);
        video_back = (ImageView) videoView.findViewById(R.id.video_back);
        video_share = (ImageView) videoView.findViewById(R.id.video_share);
        video_back.setOnClickListener(clickListener);
        video_share.setOnClickListener(clickListener);

        video_start.setVisibility(View.VISIBLE);
        video_start.setOnClickListener(playClickListener);

        playController = (PlayerController) videoView.findViewById(R.id.media_controller);
        playController.setOnDanmuOtpionListener(playerListener);
        playerView.setMediaController(playController);
        playerView.setVideoViewCallback(this);
        // When playback ends, the controller and play button are hidden.
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playController.hide();
                video_start.setVisibility(View.GONE);
            }
        });
        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                video_start.setVisibility(View.GONE);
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
            AlertDialog2.DialogBuilder builder=new AlertDialog2.DialogBuilder(ContentOrJournalDetailActivity.this);
            builder.setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                    .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            video_start.setVisibility(View.GONE);
                            startPlayVideo(contentOrJournal.content.getPlay_key(), contentOrJournal.content.getNow_time());
                            playController.setTitle(contentOrJournal.content.getTitle());
                        }
                    }).setNegativeButton("停止播放", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }else{
            video_start.setVisibility(View.GONE);
            startPlayVideo(contentOrJournal.content.getPlay_key(), contentOrJournal.content.getNow_time());
            playController.setTitle(contentOrJournal.content.getTitle());
        }

        watcher = new KeyboardWatcher(ContentOrJournalDetailActivity.this, findViewById(R.id.keyboardWatcherView), new KeyboardWatcher.KeyboardToggleListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                System.out.println("键盘弹起");
            }

            @Override
            public void onKeyboardClosed() {


                danmuEditText.clearFocus();
                commentBar.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                playController.start();
                danmuFullInputLayout.setVisibility(View.GONE);

            }
        });
    }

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
        // The ak value is MD5 applied twice to play_key followed by now_time. It is computed even
        // when play_key is empty and the key parameter was left out above.
        sb.append("&ak=").append(UrlUtils.getMD5Str(UrlUtils.getMD5Str(play_key + now_time)));
        try {
            // The sign covers every parameter appended so far, so it must stay last; anything
            // added after it is unsigned. If encoding throws, the request is still sent, without a
            // sign.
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
                        // playHandler is handed to the player; any message it later receives
                        // starts playback.
                        playerView.setVideoPath(result.optString("url"), playHandler);
                        danmuView.setDetailVideoDanmuJson(result.optString("danmu"));
                    }
                } else if (2 == flag) {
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

    private void adjustVideoHeight() {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                int width = videoView.getWidth();
                // Runs in a posted Runnable so the width is the measured one. Height is 9/16 of
                // the width, truncated: 1080 becomes 607. The same value becomes danmuHeight.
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

    private void initDanmuViews(View decorView) {
        danmuInputLayout = decorView.findViewById(R.id.danmuInputLayout);
        danmuFullInputLayout = decorView.findViewById(R.id.danmuFullInputLayout);
        danmuView = (DanmuViewDetail) decorView.findViewById(R.id.danmuView);

        danmuInputLayout.findViewById(R.id.sendDanmuView).setOnClickListener(sendDanmuListener);
        View sendView = danmuInputLayout.findViewById(R.id.sendDanmuView);
        sendView.setOnClickListener(sendDanmuListener);
        danmuEditText = (EditText) danmuInputLayout.findViewById(R.id.danmuInputBox);

        // The shared sendDanmuListener reads the EditText stored in the tag of the clicked view,
        // so each send button carries its own input box.
        sendView.setTag(danmuEditText);
        danmuEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The flag stops repeated touches from stacking login dialogs. It is cleared only
                // when that dialog closes, so after a touch with a logged-in user it stays set.
                // Returning false lets the EditText handle the touch as usual.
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
        danmuEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Reacts only for a logged-in user. Gaining focus pauses video and danmu and hides
                // both comment bars. Losing focus resumes only the danmu; the video restarts in
                // onKeyboardClosed.
                if (SuperPowerApplication.currentUser!=null) {
                if (focused) {
                    playController.pause();
                    danmuView.pause();
                    commentBar.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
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

        user_head = ((PublicIconView) decorView.findViewById(R.id.userIconView));

        updateUserIcon();
        user_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SuperPowerApplication.currentUser!=null) {
                    openPersonalPage(user_head, SuperPowerApplication.currentUser);
                } else {
                    LoginDialogHelper.showValidateLoginDialog(activity, 200);
                }
            }
        });
    }

    private void updateUserIcon() {
        // Logged-out users see the launcher icon, and the subscript is left unchanged.
        if (SuperPowerApplication.currentUser!=null) {
            ImageLoader2.showAsBitmap(activity, SuperPowerApplication.currentUser.getHead_pic(), user_head.getIconView());
            ImageLoader2.showWithNoPlaceHolder(
                    activity, SuperPowerApplication.currentUser.getSupercript(), user_head.getSubscriptView());

        }else {
            user_head.getIconView().setImageResource(R.drawable.ic_launcher);
        }
    }

    private void reportVideoProgress(String type, long progress) {
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.DANMU_ADD);
        sb.append("&id=").append(contentId);
        sb.append("&content=").append(UrlUtils.encodeParams(type));
        // Module is "1" only for content type 1; every other type reports "2". This request
        // carries no sign.
        if(contentType==1){
            sb.append("&module=").append("1");
        }else{
            sb.append("&module=").append("2");
        }

        // The server takes whole seconds: 65432 ms is sent as 65.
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


    private void refreshView() {
        // The adapter is attached only on the first refresh; later refreshes just notify it.
        if (!isAdapterSet) {
            detail_list.setAdapter(adapter);
            isAdapterSet = true;
        }
        updateGroupHeader();
        updateCounters();
        // Scrolls to the bottom once after a reload, if there is data. Only the other branch calls
        // notifyDataSetChanged.
        if (isAwaitingReload && !dataList.isEmpty()) {
            isAwaitingReload = false;
            scrollToBottom();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateGroupHeader() {
        // Content type 1 with android_type 11 shows no group header. Otherwise info and user must
        // be set, and the click listener is re-attached on every refresh.
        if (1 == contentType && contentOrJournal.content.getAndroid_type() == 11) {
            group_view.setVisibility(View.GONE);
        } else {
            group_view.setVisibility(View.VISIBLE);
            ImageLoader2.showAsBitmap(activity, info.getLogo(), groupIconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity, info.getSuperscript(), groupIconView.getSubscriptView());
            groupName_id.setText(info.getName());
            author_id.setText(user.getUsername() + " 发布");


            group_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupPage(info
                            , v, "fromContentDetailTop");
                }
            });
        }
    }

    private void bindListeners() {

        // Registers this activity on EventBus.getDefault().
        EventBus.getDefault().register(this);
        loadMore_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a connection the button stays visible and only a toast appears.
                // Otherwise it hides itself before loading, so it cannot be pressed twice.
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
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    sendComment(content);
                }
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(clickListener);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The button state follows the raw text, but sending trims it. Whitespace-only
                // input activates the button yet sends nothing.
                if (TextUtils.isEmpty(text)) {
                    send_btn.setActivated(false);

                } else {
                    send_btn.setActivated(true);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        bottom_view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });

        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the comment input closes the bottom panel; the toggle reopens it.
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

    private void updateIndicator(int position) {
        // A position outside the indicator array leaves every dot in the general style.
        for (int i = 0; i < page_indicator.length; i++) {
            if (i == position)
                page_indicator[i].setBackgroundResource(R.drawable.red);
            else
                page_indicator[i].setBackgroundResource(R.drawable.red_general);
        }
    }

    private void hideKeyboard() {
        // Skips only when softInputMode equals SOFT_INPUT_STATE_HIDDEN exactly. Nothing is hidden
        // if no view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {// 隐藏输入法
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Showing the panel first hides the soft keyboard, then shows the panel at 200 ms and again at
     * 400 ms. A view switched from GONE to VISIBLE has zero height until it is laid out. The
     * second pass repeats the steps so the slide-up starts from the panel's measured height.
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
                    bottom_view.requestFocus();
                    bottom_view.setVisibility(View.VISIBLE);
                }
            }, 200);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentInput.clearFocus();
                    bottom_view.requestFocus();
                    bottom_view.setVisibility(View.VISIBLE);
                    // Slides in from one full panel height below to its resting place. For
                    // example, a 300 px panel starts 300 px lower.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, bottom_view.getHeight(), 0);
                    animation.setDuration(200);
                    bottom_view.clearAnimation();
                    bottom_view.setAnimation(animation);
                    animation.start();
                }
            }, 400);
        } else {
            bottom_view.setVisibility(View.GONE);
        }
    }

    private void sendComment(String content) {
        // Logged out: logs a stat event and asks for login; no request is made.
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
            // The group parameter is sent only when the current user has a group with a non-empty
            // id.
            if (SuperPowerApplication.currentUser.getGroup()!=null &&
                    !TextUtils.isEmpty(SuperPowerApplication.currentUser.getGroup().getId())){
                sb.append("&group=").append(SuperPowerApplication.currentUser.getGroup().getId());
            }
            sb.append("&content=").append(UrlUtils.encodeParams(content));
            // When replying to a comment, the request targets that comment's author.
            if (comment != null) {
                sb.append("&to_uid=").append(comment.getFrom_user().getuId());
            }
            try {
                // Unlike the video request, the computed sign is URL-encoded before it is
                // appended, and it covers the whole query including content and to_uid.
                String sign = UrlUtils.encodeParams(
                        UrlUtils.processEncodeUrl(sb.toString()));
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            NetworkHelper.post(this, sb.toString(), null, new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // The count and list change only on flag 1. The server message is toasted for
                    // every flag, and the progress dialog closes in onFinished whatever the
                    // result.
                    if (1 == flag) {
                        handleCommentResult(result);
                        countComment++;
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
}
