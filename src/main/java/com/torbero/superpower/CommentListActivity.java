/*
 * Shows one comment with its replies, and lets the user reply, praise, report and insert text
 * emoticons. onCreate reads the id, module and from-content extras. initViews builds the header
 * and the emoticon pager, and setListeners wires the views; this order matters because the
 * listeners attach to views found in initViews. The first loadComments call fetches the comment
 * detail, which bindCommentDetail spreads into the header and the fields `momentId`, `authorUid`,
 * `replyCount` and `praiseCount`. Later pages arrive through onLoadMore and appendComments.
 * Sending, praising and back navigation all read and update these same fields, and onBackPressed
 * returns the counts and up to three replies as the activity result.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.WrapContentHeightViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.EntityParser;
import unnamed.ImageLoader;
import unnamed.LoadMoreAdapter2;
import unnamed.LoginDialogHelper;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.TextExpressionAdapter;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ActivityLauncher;
import unnamed.ViewHolder;

/**
 * 评论列表页
 */
public class CommentListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, LoadMoreAdapter2.LoadMoreListener {
    /**
     * Maps view type to row layout; the static block at the end puts type 0 to the comment row
     * layout, and the map is handed to every CommentAdapter.
     */
    static SparseIntArray ITEM_LAYOUTS = new SparseIntArray();

    public static final String EXTRA_ID = "id";//评论或者回复的id
    public static final String EXTRA_MODULE = "module";
    /**
     * When true, tapping the content card in the header just finishes this activity instead of
     * opening the content screen.
     */
    public static final String EXTRA_IS_FROM_CONTENT = "is_from_content";

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_STORAGE = "storage";
    public static final String EXTRA_STORY = "story";
    public static final String EXTRA_MAGAZINE = "magazine";

    /**
     * Result keys written by onBackPressed; EXTRA_IS_PRAISE below is reused as the result key for
     * the praised flag.
     */
    public static final String RESULT_REPLY_NUM = "COMMENT_REPLY_NUM";
    public static final String RESULT_PRAISE_NUM = "COMMENT_PRAISE_NUM";
    public static final String RESULT_REPLY_LIST = "CALLBACK_REPLY_LIST";
    public static final String EXTRA_IS_PRAISE = "is_praise";

    private static final String KEY_COMMENT_NUM = "comment_num";

    private View headerView;
    private PublicIconView userIconView;
    private TextView timeView;
    private TextView usernameView;
    private TextView contentView;
    private TextView replyNumView;
    private TextView praiseView;

    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;

    private Activity activity;
    private String commentId;
    private String module;

    /**
     * Replaced by a new list in bindCommentDetail, extended by appendComments, and given newly
     * sent replies at index 0; its first three entries become the back result.
     */
    private List<CommentDataInfo> comments = new ArrayList<>();
    /**
     * Paging cursor: "0" until the first successful response, after which it holds the server's
     * last_id; the load callback checks it to tell the detail response from later pages.
     */
    private String lastId = "0";
    private boolean haveNext;
    private int replyCount;
    private int praiseCount;
    private String commentContent;

    private TextView reportView;
    private View bottomLayout;

    private EditText inputField;
    /**
     * Sent as to_uid only while replyingToFloor is true; a row tap sets both, and a header tap
     * clears only the flag.
     */
    private String replyToUid = "";
    private boolean replyingToFloor;
    /**
     * Once true, taps on the praise count are ignored; it comes from the server's is_praise or
     * from a successful praise request.
     */
    private boolean praised;
    private boolean fromContent;

    /**
     * Comment author's uid, "0" until the detail loads; sent as uid in the report request.
     */
    private String authorUid = "0";
    /**
     * Empty until the detail loads; it is used as the id of reply requests and decides whether
     * onBackPressed sets a result.
     */
    private String momentId;

    private String contentId;
    private String contentTypeText;
    /**
     * Taken from info.type; the values 3, 1 and 2 choose which screen the content card opens.
     */
    private int contentType;

    private ImageView contentPic;
    private TextView contentTitle;
    private LinearLayout contentArea;

    /**
     * Used by clearInput; hideKeyboard uses the separate imm field, which is obtained from the
     * same service.
     */
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_comment_list);

        commentId = getIntent().getStringExtra(EXTRA_ID);
        module = getIntent().getStringExtra(EXTRA_MODULE);
        fromContent = getIntent().getBooleanExtra(EXTRA_IS_FROM_CONTENT, false);
        inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);

        // initViews must run first, because setListeners attaches listeners to the views it finds.
        initViews();
        setListeners();

        // The progress dialog is dismissed in loadComments, either in the request's onFinished or
        // at once when there is no connection.
        showDialog(activity);
        // true selects the comment-detail URL; later pages pass false through onLoadMore.
        loadComments(true);
    }

    private LinearLayout emotionsContainer;

    private WrapContentHeightViewPager emotionsPager;

    private View emotionsView;
    private ImageView[] pointViews;
    private LinearLayout pointsContainer;
    private EmotionPagerAdapter emotionPagerAdapter;
    private LayoutInflater inflater;
    /**
     * Guards showEmotions so the emoticon pages are built only on the first panel opening.
     */
    private boolean emotionsLoaded;
    private ImageView expressionButton;
    private InputMethodManager imm;
    /**
     * When true, the next back press only hides the emoticon panel instead of leaving the screen.
     */
    private boolean emotionsShown;

    private void initViews() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The header is inflated without a parent and given to the adapter as its header view once
        // the adapter is attached.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_new_journal_comment_header, null);
        userIconView = (PublicIconView) headerView.findViewById(R.id.piv_icon);
        timeView = (TextView) headerView.findViewById(R.id.tv_time);
        usernameView = (TextView) headerView.findViewById(R.id.tv_username);
        contentView = (TextView) headerView.findViewById(R.id.tv_content);
        replyNumView = (TextView) headerView.findViewById(R.id.reply_num);
        //原点赞数
        praiseView = (TextView) headerView.findViewById(R.id.tv_praise);
        ((TextView) findViewById(R.id.tv_title)).setText("评论详情");
        contentPic = (ImageView) headerView.findViewById(R.id.content_pic);
        contentTitle = (TextView) headerView.findViewById(R.id.content_title);
        contentArea = (LinearLayout)headerView.findViewById(R.id.content_area);

        reportView = (TextView) findViewById(R.id.tv_opt);
        reportView.setText("举报");

        inputField = (EditText) findViewById(R.id.et_message);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        commentAdapter = new CommentAdapter(activity);

        recyclerView.setAdapter(commentAdapter);
        commentAdapter.addHeaderView(headerView);
        // A load-more request from the adapter calls onLoadMore, which calls loadComments(false).
        commentAdapter.setOnLoadMoreListener(this);

        emotionsContainer = (LinearLayout) findViewById(R.id.fl_emotions_list);
        inflater = LayoutInflater.from(activity);
        // The pager view is inflated once and added to the container here; its pages stay empty
        // until showEmotions first runs.
        emotionsView = inflater.inflate(R.layout.chat_emotions_viewpager, null);
        emotionsPager = (WrapContentHeightViewPager) emotionsView.findViewById(R.id.pager_list);
        emotionsPager.setOnPageChangeListener(this);
        pointsContainer = (LinearLayout) emotionsView.findViewById(R.id.ll_points);

        emotionPagerAdapter = new EmotionPagerAdapter();
        emotionsPager.setAdapter(emotionPagerAdapter);
        emotionsContainer.addView(emotionsView);

        expressionButton = (ImageView) findViewById(R.id.iv_expression);

        bottomLayout = findViewById(R.id.layout_bottom);
    }

    /**
     * Checks the connection first and the login second, toasting and returning without a request
     * on either failure. Otherwise it builds a GET query from the module, comment id, login uid,
     * author uid, encoded content and sensor data.
     */
    private void reportComment() {
        if (!NetworkUtils.dataConnected(activity)) {
            if (null != activity) {
                ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
            }
        } else if (SuperPowerApplication.currentUser == null) {
            if (null != activity) {
                ToastUtils.makeText(activity, "您还没有登录哦~", Toast.LENGTH_LONG).show();
            }
        } else {
            showDialog(activity);

            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.URL_REPORT_COMMENT);
            sb.append("&module=").append(module);
            sb.append("&comment_id=").append(commentId);
            sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            sb.append("&uid=").append(authorUid);
            sb.append("&comment_cont=").append(UrlUtils.encodeParams(commentContent));
            sb.append(UrlUtils.getSensorData(activity));
            try {
                // The sign is computed over the whole query built so far and appended last. If
                // encoding throws, the request still goes out without a sign.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Shows the server message whatever the flag is; nothing else in the screen
                    // changes after a report.
                    ToastUtils.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {
                    // Dismisses the dialog opened above whether the request succeeded or failed.
                    dissMissDialog();
                }
            });
        }
    }

    private void setListeners() {
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportComment();
            }
        });
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once praised is true, praising cannot repeat from this screen.
                if (!praised) {
                    CommentListActivity.this.praise(praiseView);
                }
            }
        });
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button's activated look follows whether the raw text is empty. The send
                // click trims the text, so input made only of spaces lights the button but is
                // still rejected with a toast.
                if (TextUtils.isEmpty(s)){
                    findViewById(R.id.bt_send).setActivated(false);
                } else {
                    findViewById(R.id.bt_send).setActivated(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the input hides the emoticon panel; returning false lets the EditText
                // still take focus and handle the touch.
                emotionsContainer.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        emotionsShown = false;
                    }
                }).start();
                return false;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard and the panel; returning false keeps normal
                // scrolling and clicks.
                hideKeyboard();
                emotionsShown = false;
                emotionsContainer.setVisibility(View.GONE);
                return false;
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputField.getText().toString().trim();
                // The login check comes before the content check, so a logged-out user gets the
                // login dialog even with empty input.
                if (SuperPowerApplication.currentUser == null) {
                    LoginDialogHelper.showValidateLoginDialog(activity);
                } else if (TextUtils.isEmpty(content)) {
                    ToastUtils.makeText(activity, "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    sendComment(content);
                }
            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap aims the next reply at the comment itself: no to_uid is sent.
                replyingToFloor = false;
                inputField.setHint("回复楼主:");
            }
        });
        expressionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideKeyboard();
                // The keyboard hide request is made first, and the panel appears 100 ms later, so
                // the two do not show at the same time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emotionsShown = true;
                        emotionsContainer.setVisibility(View.VISIBLE);
                        showEmotions();
                    }
                }, 100);
            }
        });

        contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Coming from the content screen, finishing returns there instead of opening a
                // second copy.
                if(fromContent) {
                    finish();
                }else {
                    if (!NetworkUtils.dataConnected(context)) {
                        ToastUtils.showShortToast(context, R.string.no_network);
                    } else {
                        Intent intent = new Intent();
                        // The content type picks the target: 3 opens the detail screen with type
                        // 1, 1 opens it with type 2, and 2 opens the magazine browser; any other
                        // value does nothing. The detail screens are started with
                        // FLAG_ACTIVITY_NO_HISTORY.
                        if (contentType == 3) {


                            intent.setClass(activity, ContentOrJournalDetailActivity.class);
                            intent.putExtra("id", contentId);
                            intent.putExtra("type", 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            activity.startActivity(intent);
                        } else if (contentType == 1) {
                            intent.setClass(activity, ContentOrJournalDetailActivity.class);
                            intent.putExtra("id", contentId);
                            intent.putExtra("type", 2);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            activity.startActivity(intent);
                        } else if (contentType == 2) {
                            intent.setClass(activity, MagazineBrowseActivity.class);
                            intent.putExtra("id", contentId);
                            context.startActivity(intent);
                        }
                    }
                }

            }
        });
        userIconView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                } else {
                    // fromUser is set only by bindCommentDetail, so taps before the detail loads
                    // do nothing. Only the five listed profile fields are copied into the
                    // temporary user.
                    if (fromUser != null) {
                        CurrentUser tempUser = new CurrentUser();
                        tempUser.setHead_pic(fromUser.optString("head_pic"));
                        tempUser.setHead_pic_large(fromUser.optString("head_pic_big"));
                        tempUser.setHx_username(fromUser.optString("hx_username"));
                        tempUser.setUsername(fromUser.optString("username"));
                        tempUser.setuId(fromUser.optString("id"));

                        Intent intent = new Intent();
                        intent.putExtra("user_flag", tempUser);
                        ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, userIconView);
                    }
                }
            }
        });
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode isn't
        // SOFT_INPUT_STATE_HIDDEN and some view holds focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void sendComment(String content) {
        // The panel is closed and the input cleared before the request, so the typed text is gone
        // even if sending fails.
        emotionsShown = false;
        emotionsContainer.setVisibility(View.GONE);
        clearInput();
        showDialog(activity);

        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.URL_REPLY_COMMENT);
        sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
        sb.append("&accesskey=").append(SuperPowerApplication.currentUser.getAccesskey());
        // momentId comes from the detail response, so it is empty if the detail never loaded.
        sb.append("&id=").append(momentId);
        sb.append("&module=").append(module);
        sb.append("&content=").append(UrlUtils.encodeParams(content));
        // to_uid is added only for a reply to a row's author; a reply to the comment itself omits
        // it.
        if (replyingToFloor) {
            sb.append("&to_uid=").append(replyToUid);
        }
        // parent_id is the comment being viewed, so the new reply is filed under it.
        sb.append("&parent_id=").append(commentId);

        try {
            // Unlike the report request, the sign here is URL-encoded before it is appended.
            String sign = UrlUtils.encodeParams(UrlUtils.processEncodeUrl(sb.toString()));
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NetworkHelper.post(activity, sb.toString(), null, new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // With flag 1, the count grows and the parsed "comment" object from the response
                // goes to the top of the list, matching newest-first insertion.
                if (1 == flag) {
                    replyCount++;
                    CommentDataInfo comment_send = EntityParser.parseComment(result.optJSONObject("comment"));
                    comments.add(0, comment_send);
                    commentAdapter.notifyDataSetChanged();
                }
                ToastUtils.showShortToast(activity, msg);
            }

            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadComments(false);
    }

    /**
     * is_first only chooses the endpoint (detail vs reply list); each request asks for 50 items
     * from the last_id cursor. Luid is added only for a logged-in user with a non-empty uid.
     * Offline, the dialog and the loading state are reset without a request.
     */
    private void loadComments(final boolean is_first) {
        if (NetworkUtils.dataConnected(activity)) {
            StringBuilder sb = new StringBuilder();
            if (is_first) {
                sb.append(ApiUrls.URL_COMMENT_DETAIL);
            } else {
                sb.append(ApiUrls.URL_COMMENT_REPLY_LIST);
            }
            sb.append("&limit=").append("50");
            sb.append("&id=").append(UrlUtils.encodeParams(commentId));
            if (SuperPowerApplication.currentUser != null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            sb.append("&module=").append(module);
            sb.append("&last_id=").append(lastId);
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                // The sign is computed over all preceding parameters, then URL-encoded and
                // appended last.
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        // The branch rests on the cursor, not on is_first: while lastId is still
                        // "0", the response is treated as the detail. That reveals the report
                        // button and the input bar and binds the header.
                        if (lastId.equals("0")) {
                            reportView.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            bindCommentDetail(result);//仅在刚开始的时候解析
                        } else {
                            appendComments(result);
                        }
                    } else {
                        ToastUtils.showShortToast(context, msg);
                    }
                }

                @Override
                public void onFinished() {
                    // Resetting loading in onFinished lets the adapter ask for the next page after
                    // both success and failure.
                    dissMissDialog();
                    commentAdapter.setLoading(false);
                }
            });
        } else {
            dissMissDialog();
            commentAdapter.setLoading(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press with the panel open only closes the panel.
        if (emotionsShown) {
            emotionsContainer.setVisibility(View.GONE);
            emotionsShown = false;
        } else {
            // Without a momentId (the detail never loaded), the screen closes with no result.
            // Otherwise the result carries the reply count, the praise count and the praised flag.
            if (TextUtils.isEmpty(momentId)){
                super.onBackPressed();
            } else {
                Intent intent = new Intent();
                intent.putExtra(RESULT_REPLY_NUM, replyCount);
                intent.putExtra(RESULT_PRAISE_NUM, praiseCount);
                intent.putExtra(EXTRA_IS_PRAISE, praised);
                ArrayList<CommentDataInfo> commentDataInfos = new ArrayList<>();
                // Up to three leading replies are returned: with 5 replies subList(0,3) is sent,
                // with 2 both are sent, and with none an empty list is sent.
                if (comments.size() < 3) {
                    commentDataInfos.addAll(comments.subList(0, comments.size()));
                } else {
                    commentDataInfos.addAll(comments.subList(0, 3));
                }
                intent.putExtra(RESULT_REPLY_LIST, commentDataInfos);
                setResult(Activity.RESULT_OK, intent);
                super.onBackPressed();
            }
        }
    }

    private void clearInput() {
        inputField.setText("");
        // The hint is cleared too, so a "reply to" target shown earlier disappears after sending.
        inputField.setHint("");
        inputField.clearFocus();
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void appendComments(JSONObject result) {
        JSONArray list = result.optJSONArray("list");
        // The cursor and haveNext are updated even when the page is empty, and the adapter always
        // gets the same shared list back.
        haveNext = result.optBoolean("have_next");
        lastId = result.optString("last_id");
        if (list != null && list.length() > 0) {
            comments.addAll(EntityParser.parseComments(list));
        }
        commentAdapter.setDatas(comments, haveNext);
    }

    JSONObject fromUser;
    /**
     * Binds the detail response: the praise state, the author and moment ids, the counts, the
     * time, the content, the paging cursor, the content card from "info", the author from
     * "from_user", and the first replies from "reply".
     */
    private void bindCommentDetail(JSONObject result) {
        praised = result.optBoolean("is_praise");
        // markPraised runs before praiseCount is read below, so it shows the old count; the
        // setText call after the counts are read replaces it with the server value.
        if (praised) markPraised(praiseView);

        authorUid = result.optString("uid");
        momentId = result.optString("mid");

        replyCount = result.optInt("reply_num");
        praiseCount = result.optInt("praise_num");

        praiseView.setText("" + praiseCount);

        timeView.setText(result.optString("create_time"));
        commentContent = result.optString("content");
        contentView.setText(commentContent);
        haveNext = result.optBoolean("have_next");
        lastId = result.optString("last_id");

        final JSONObject jsonInfo = result.optJSONObject("info");

        ImageLoader.showAsBitmap(activity, jsonInfo.optString("pic"), contentPic);
        contentTitle.setText(jsonInfo.optString("title"));

        contentType = jsonInfo.optInt("type");
        contentId = jsonInfo.optString("id");

        fromUser = result.optJSONObject("from_user");
        ImageLoader.showAsBitmap(activity, fromUser.optString("head_pic"), userIconView.getIconView());
        ImageLoader.showWithNoPlaceHolder(activity, fromUser.optString("superscript"), userIconView.getSubscriptView());

        // Shown as username@group_name, for example "Ann@Readers".
        usernameView.setText(fromUser.optString("username") + "@" + fromUser.optString("group_name"));

        // Shows the server's reply total, for example "共12条" for 12.
        replyNumView.setText("共" + replyCount + "条");

        JSONArray replyArray = result.optJSONArray("reply");
        // A new list replaces the old one, so the first page always starts fresh before later
        // pages are appended.
        comments = new ArrayList<>();
        for (int i = 0; i < replyArray.length(); i++) {
            final CommentDataInfo commentDataInfo = EntityParser.parseComment(replyArray.optJSONObject(i));
            comments.add(commentDataInfo);
        }

        commentAdapter.setDatas(comments, haveNext);
    }

    /**
     * v may be null: the reply-target span passes null, while the avatar passes the tapped view.
     */
    private void openUserProfile(View v, CurrentUser user) {
        Intent intent = new Intent();
        intent.putExtra("user_flag", user);
        ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, v);
    }

    /**
     * Asks for login when logged out. Otherwise it posts a praise with module fixed to "comment",
     * the screen's module as comment_module, and flag 1.
     */
    private void praise(final TextView v) {

        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity);
        } else {
            showDialog(activity);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.URL_PRAISE);
            sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
            sb.append("&accesskey=").append(SuperPowerApplication.currentUser.getAccesskey());
            sb.append("&id=").append(commentId);
            sb.append("&module=").append("comment");
            sb.append("&comment_module=").append(module);
            sb.append("&flag=").append("1");

            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            NetworkHelper.post(activity, sb.toString(), null, new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (flag == 1) {
                        // The count is raised before markPraised, so the label shows the new
                        // total, for example 7 becomes 8.
                        praiseCount++;
                        markPraised(v);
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

    private void markPraised(TextView textView) {
        praised = true;
        textView.setText("" + praiseCount);
        Drawable drawable = getResources().getDrawable(R.drawable.organize_button_agree_pressed);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
        // size; without this the icon would not be drawn at its size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Binds each reply row: avatar and badge, name, time, content with an optional reply-target
     * prefix, and a tap that makes the row's author the reply target.
     */
    class CommentAdapter extends LoadMoreAdapter2<CommentDataInfo> {
        public CommentAdapter(Activity context) {
            super(context, ITEM_LAYOUTS);
        }

        @Override
        protected void convert(ViewHolder holder, final CommentDataInfo data, int position) {
            PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile of the reply's author, passing the avatar view to the
                    // launcher.
                    openUserProfile(v, data.getFrom_user());
                }
            });
            ImageLoader.showAsBitmap(activity, data.getFrom_user().getHead_pic(), iconView.getIconView());
            ImageLoader.showWithNoPlaceHolder(activity, data.getFrom_user().getSupercript(), iconView.getSubscriptView());
            holder.getTextView(R.id.tv_username).setText(data.getFrom_user().getUsername());
            holder.getTextView(R.id.tv_time).setText(data.getCreat_time());
            TextView contentView = holder.getTextView(R.id.tv_content);
            String content = data.getContent();
            final CurrentUser to_user = data.getTo_user();
            // A to_uid of "0" marks a plain reply. Otherwise "回复" + target name + ":" is put
            // before the content, and the whole prefix becomes a link to the target's profile.
            if (!data.getTo_uid().equals("0")) {
                String at = "回复" + to_user.getUsername() + ":";
                content = at + content;
                SpannableString spannableText = new SpannableString(content);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.blue));
                        ds.setUnderlineText(false);
                    }
                    @Override
                    public void onClick(View widget) {
                        openUserProfile(null, to_user);
                    }
                };

                spannableText.setSpan(clickableSpan, 0, at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colours for a name "Ann": the prefix "回复Ann:" has length 6. The first two
                // characters (0 to 2) are black, 2 to 6 are blue, and the colon (5 to 6) is black
                // again, since the later span covers the blue one there.
                spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#578ce3")), 2, at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), at.length() - 1, at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());

                contentView.setText(spannableText);
            } else {
                contentView.setText(content);
            }
            // Replies show no praise count in this list.
            holder.getTextView(R.id.tv_praise).setVisibility(View.GONE);
            holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the next reply's target to this row's author and shows their name in
                    // the hint.
                    replyingToFloor = true;
                    replyToUid = data.getFrom_user().getuId();
                    inputField.setHint("回复" + data.getFrom_user().getUsername() + ":");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called with the same activity that every NetworkHelper request in this class is given.
        NetworkHelper.cancel(activity);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the page dots in step with the visible emoticon page.
        selectPoint(arg0);
    }

    /**
     * Builds one dot per page, each with 10 px side margins, with the first dot highlighted. The
     * container must be a LinearLayout, since it is cast to set its gravity.
     */
    public void add_points(int total_number, View container) {
        pointViews = new ImageView[total_number];
        for (int i = 0; i < pointViews.length; i++) {
            ImageView imageView = new ImageView(SuperPowerApplication.getInstance());
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(layout);
            pointViews[i] = imageView;
            if (i == 0) {
                pointViews[i].setBackgroundResource(R.drawable.red);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.red_general);
            }

            ((LinearLayout) container).setGravity(Gravity.CENTER);
            ((ViewGroup) container).addView(imageView);
        }
    }


    private void selectPoint(int selectItems) {
        // Highlights only the dot at the selected index and resets all the others.
        for (int i = 0; i < pointViews.length; i++) {
            if (i == selectItems) {
                pointViews[i].setBackgroundResource(R.drawable.red);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.red_general);
            }
        }
    }
    private void showEmotions() {

        // Pages are built once. With 30 emoticons, (30-1)/12+1 = 3 pages; with 12, (12-1)/12+1 = 1
        // page.
        if (!emotionsLoaded) {
            List<View> views_0 = new ArrayList<>();
            List<String> yanWenZi_list = getYanWenZi();

            int total_page = (yanWenZi_list.size() - 1) / 12 + 1;
            for (int cur_page_anim = 0; cur_page_anim < total_page; cur_page_anim++) {
                views_0.add(buildEmotionPage(cur_page_anim, yanWenZi_list));
            }
            // Old dots are removed first, and new dots are added only when there is more than one
            // page, so a single page shows no dots.
            pointsContainer.removeAllViews();
            if (total_page > 1) {
                add_points(total_page, pointsContainer);
            }

            if(emotionPagerAdapter != null && emotionsPager != null) {
                emotionPagerAdapter.setData(views_0, 1);
                // The pager starts at the first page, matching the dot that add_points highlights.
                emotionsPager.setCurrentItem(0);
            }

            emotionsLoaded = true;
        }
    }


    public List<String> getYanWenZi() {
        List<String> reslist = new ArrayList<>();
        // Copies AppConstants.EMOTICONS into a new list in the same order.
        for (int i = 0; i < AppConstants.EMOTICONS.length; i++) {
            reslist.add(AppConstants.EMOTICONS[i]);
        }
        return reslist;
    }



    /**
     * Inflates one grid page holding up to 12 emoticons; it returns null when activity is null. A
     * tap appends the chosen emoticon to the input and moves the cursor to the end.
     */
    private View buildEmotionPage(int current_page, List<String> list) {
        View view = null;
        if (null != activity) {
            view = LayoutInflater.from(activity).inflate(R.layout.yanwenzi_grid, null);
            GridView grid = (GridView) view.findViewById(R.id.gridView1);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            final TextExpressionAdapter new_express_adapter = new TextExpressionAdapter(activity);
            grid.setAdapter(new_express_adapter);
            int total_page = (list.size() - 1) / 12 + 1;
            // Full pages take exactly 12 items and the last page takes the rest. With 30 items,
            // page 0 gets 0–12, page 1 gets 12–24 and page 2 gets 24–30.
            if (current_page < total_page - 1) {
                new_express_adapter.setData(list.subList(current_page * 12, (current_page + 1) * 12));
            } else {
                new_express_adapter.setData(list.subList(current_page * 12, list.size()));
            }
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    // position indexes this page's own adapter data, not the whole emoticon list.
                    String wenzi = new_express_adapter.getData().get(position);

                    if (!inputField.getText().toString().equals("")) {
                        inputField.setText(inputField.getText().toString() + wenzi);
                    } else {
                        inputField.setText(wenzi);
                    }
                    inputField.setSelection(inputField.getText().toString().length());
                }
            });
        }
        return view;
    }

    /**
     * Serves the prebuilt emoticon page views to the ViewPager and tracks the views currently
     * attached, by position.
     */
    class EmotionPagerAdapter extends PagerAdapter {
        SparseArray<View> instantiatedViews = new SparseArray<>();

        private List<View> pages;
        private int pendingRefresh;

        public EmotionPagerAdapter() {
        }

        public void setData(List<View> pagerList, int typeSize) {
            pages = pagerList;
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {

            for (int i = 0; i < instantiatedViews.size(); i++) {
                int key = instantiatedViews.keyAt(i);
                View view = instantiatedViews.get(key);
            }

            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero pages until setData supplies a list.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // getCount equals pages.size(), so the modulo leaves every valid position unchanged.
            View view = pages.get(position % pages.size());
            if (container != null && view != null) {
                // The page view is attached directly to the pager at index 0, and the same view
                // object is returned as the page key, which isViewFromObject checks by identity.
                container.addView(view, 0);
                instantiatedViews.put(position, view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // Removes the page from the pager and forgets it in the position map.
            instantiatedViews.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The return value is always POSITION_NONE, so every notifyDataSetChanged makes the
            // pager remove and re-create all pages.
            if (pendingRefresh > 0) {
                pendingRefresh--;
            }
            return POSITION_NONE;
        }
    }

    static {
        // Registers view type 0 with the reply row layout before any CommentAdapter is built.
        ITEM_LAYOUTS.put(0, R.layout.item_new_journal_comment);
    }
}
