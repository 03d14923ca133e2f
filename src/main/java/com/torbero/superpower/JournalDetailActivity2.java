/*
 * Shows one journal post in full. The post's header (author, body by post type, likes, comment
 * count) is inflated once, and its comments are paged into a CommentListAdapter below it.
 * loadJournal fetches the post by id, parseJournal fills the shared journal, praiseUsers and
 * comments state, and bindHeader pushes that state into the views. Likes, new comments, comment
 * deletion, reports and pinning each send a signed HTTP request. On success they update the local
 * Journal and post a ViewTag on the default EventBus. bindHeader must run before
 * updateCountVisibility and the input-bar methods, because it creates the views those methods
 * touch.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Answer;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Original;
import com.torbero.sp.entity.Question;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.AllShowGridView;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.UnScrollableListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.TipDialog;
import unnamed.LoginDialogHelper;
import unnamed.JournalDetailPopupWindow;
import unnamed.ScreenUtils;
import de.greenrobot.event.EventBus;
import unnamed.ViewTag;
import com.loopj.android.http.AsyncHttpClient;
import com.bumptech.glide.Glide;
import unnamed.CommentListAdapter;
import com.google.gson.Gson;
import unnamed.JsonResponseHandler;
import android.support.annotation.Keep;
import unnamed.LoadMoreAdapter2;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import com.torbero.sp.adapter.PictureGridAdapter;
import com.loopj.android.http.RequestParams;
import unnamed.ImageLoader2;
import unnamed.ShareUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewHolder;
import unnamed.ApiConfig;

public class JournalDetailActivity2 extends BaseActivity implements LoadMoreAdapter2.LoadMoreListener {
    /**
     * Intent and saved-state keys. EXTRA_ID and EXTRA_JOURNAL are also reused as the Bundle keys
     * in onSaveInstanceState, so onCreate can read a restored instance the same way it reads the
     * launching intent.
     */
    public static final String EXTRA_ID ="id";
    public static final String EXTRA_JOURNAL = "journal";
    public static final String EXTRA_IS_COMMENT = "is_comment";
    public static final String EXTRA_IS_ATTENTION = "is_attention";

    private Activity activity;
    /**
     * Id sent to the detail and comment-list endpoints. When a Journal is passed in, onCreate
     * overwrites this with the journal's own id before the first request.
     */
    private String journalId;
    /**
     * The post being shown. It comes either from the intent or saved state, or is built by
     * parseJournal from the detail response. Every bind and update method dereferences it, so they
     * run only after it is set.
     */
    private Journal journal;
    private List<Answer> answers;
    private RecyclerView recyclerView;
    private UnScrollableListView unscrollableListView;
    private CommentListAdapter adapter;
    private List<SimpleUser> praiseUsers;
    /**
     * Loaded comments, newest first. The detail response and each later page are appended to the
     * end, while a freshly sent comment is inserted at index 0; the adapter is handed this same
     * list on every refresh.
     */
    private ArrayList<CommentDataInfo> comments;
    private boolean showGroupInfo;
    private ClipboardManager clipboardManager;
    private LoadingDialog progressDialog;
    private Gson gson;
    /**
     * Comment the user last opened the options popup on. A non-null value turns the input bar into
     * a reply to that comment's author. Tapping the comment-count button clears it so the next
     * message is a top-level comment.
     */
    private CommentDataInfo selectedComment;

    private View emptyView;
    private View inputBarView;
    private EditText messageEdit;
    private TextView praiseView;
    private TextView commentCountView;

    private InputMethodManager inputMethodManager;
    /**
     * Paging cursor from the last response's "last_id". When empty, loadComments sends "0" to
     * request the first page.
     */
    private String lastCommentId;
    private boolean haveNextPage;
    /**
     * Taken from the launching intent only. A restored instance keeps the default false, so the
     * input bar is not reopened after recreation.
     */
    private boolean showCommentInput;
    /**
     * Praise-and-count block inflated separately and added into the header's lay_item container.
     * praiseLayout, praiseNumView, praiseUsersLayout, commentNumView and emptyView all live inside
     * it.
     */
    private View praiseListView;
    private View praiseLayout;
    private TextView praiseNumView;
    private LinearLayout praiseUsersLayout;
    private TextView commentNumView;
    private View mainLayout;
    private JournalDetailPopupWindow commentOptionsPopup;
    /**
     * Upper bound in pixels for poster, single-picture and magazine-cover widths: screen width
     * minus 150dp, computed in bindHeader before any content is bound.
     */
    private int posterWidth;
    /**
     * Null until the first bindHeader call. Its null check is what makes the one-time view setup
     * in bindHeader run exactly once.
     */
    private View headerView;

    /**
     * Reads the id and optional Journal from the intent, or from the saved Bundle on recreation,
     * then creates the shared helpers and empty lists. If a Journal is already available, the
     * header is bound at once from it, so the page is not blank while the network request runs.
     * loadJournal is then called either way to fetch counts, likers and the first comment page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_journal_detail);
        if (savedInstanceState == null) {
            journalId = getIntent().getStringExtra(EXTRA_ID);
            journal = (Journal) getIntent().getSerializableExtra(EXTRA_JOURNAL);
            showCommentInput = getIntent().getBooleanExtra(EXTRA_IS_COMMENT, false);
        } else {
            journalId = savedInstanceState.getString(EXTRA_ID);
            journal = (Journal) savedInstanceState.getSerializable(EXTRA_JOURNAL);
        }
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        progressDialog = new LoadingDialog(activity);
        gson = new Gson();

        praiseUsers = new ArrayList<>();
        comments = new ArrayList<>();

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        // Binding before the request means the header shows the passed-in fields immediately.
        // parseJournal later keeps those fields and only refreshes counts, likers and comments.
        if (journal != null){
            bindHeader();
            journalId = journal.getId();
        }
        loadJournal();
    }

    /**
     * Builds the detail request as a query string, appends a signature computed over everything
     * already in the string, and posts it. On flag 1 the response goes to parseJournal. Any other
     * flag shows the server message and closes the screen. An unreadable response only logs the
     * JSONException, and the screen stays as it is.
     */
    private void loadJournal() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            progressDialog.show();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();
            sb.append(ApiConfig.JOURNAL_DETAIL);
            // An empty id is sent as "-1" rather than omitted, so the request still carries an id
            // parameter.
            sb.append("&id=").append(UrlUtils.encodeParams(TextUtils.isEmpty(journalId) ? "-1" : journalId));
            sb.append("&order=").append(UrlUtils.encodeParams("desc"));
            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            sb.append("&limit=").append(UrlUtils.encodeParams("10"));
            // The signature covers only the parameters appended above it, so any new parameter
            // must be added before this block to be signed. If encoding fails, the request is sent
            // without a sign parameter.
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpClient.post(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (1 == resultJson.optInt("flag")) {
                                parseJournal(resultJson);
                            } else {
                                ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Turns the detail response into screen state. The full Journal, including group, mentioned
     * users, magazine cover, author and pictures, is built only when no Journal was passed in.
     * Comment and praise counts, likers, the paging cursor and the first comment page are always
     * taken from the response. It then binds the header, sets section visibility and, when
     * requested by the intent, opens the input bar.
     */
    private void parseJournal(JSONObject resultJson) {
        if (journal == null) {
            journal = new Journal();
            journal.setId(resultJson.optString("id"));
            journal.setBg(resultJson.optString("bg"));
            journal.setType(resultJson.optInt("type"));
            journal.setTitle(resultJson.optString("title"));
            journal.setContent(resultJson.optString("content"));
            journal.setIs_top(resultJson.optBoolean("is_top"));
            journal.setIs_praise(resultJson.optBoolean("is_praise"));
            journal.setCan_del(resultJson.optBoolean("can_del"));
            journal.setCan_set_top(resultJson.optBoolean("can_set_top"));
            journal.setCreate_time(resultJson.optString("create_time"));
            journal.setLink(resultJson.optString("link"));
            journal.setLink_type(resultJson.optString("link_type"));
            JSONObject questionObj = resultJson.optJSONObject("question");
            journal.setQuestion(parseQuestion(questionObj));
            journal.setShareUrl(resultJson.optString("shareUrl"));

            JSONObject groupJson = resultJson.optJSONObject("group");
            if (groupJson != null){
                journal.setGroupInfo(parseGroupInfo(groupJson));
            }

            // "to_uids" holds the users mentioned in the post. bindContentText later renders them
            // as leading "@name" spans, in this order.
            JSONArray atUsersJson = resultJson.optJSONArray("to_uids");
            if (atUsersJson != null){
                ArrayList<SimpleUser> list = new ArrayList<>();
                int atUserLen = atUsersJson.length();
                for (int j = 0; j < atUserLen; j++) {
                    JSONObject atUserJson = atUsersJson.optJSONObject(j);
                    list.add(parseSimpleUser(atUserJson));
                }
                journal.setAtUsers(list);
            }

            JSONObject magazineJson = resultJson.optJSONObject("journal");
            if (magazineJson != null){
                MagazineCover magazineCover = new MagazineCover();
                magazineCover.setId(magazineJson.optString("id"));
                magazineCover.setCover(magazineJson.optString("cover"));
                magazineCover.setSmall_cover(magazineJson.optString("small_cover"));
                magazineCover.setIntro(magazineJson.optString("intro"));
                magazineCover.setTitle(magazineJson.optString("title"));
                magazineCover.setCreate_time(magazineJson.optString("create_time"));
                journal.setMagazineCover(magazineCover);
            }
            JSONObject userJson = resultJson.optJSONObject("user");
            // Pictures and originals are read only inside this branch, so a response without a
            // "user" object leaves pics, small_pics and original unset on a newly built Journal.
            if (userJson != null) {
                SimpleUser user = parseSimpleUser(userJson);
                journal.setSimpleUser(user);

                JSONArray picsJson = resultJson.optJSONArray("pics");
                if (picsJson != null) {
                    ArrayList<String> list = new ArrayList<>();
                    int length = picsJson.length();
                    for (int i = 0; i < length; i++) {
                        list.add(picsJson.optString(i));
                    }
                    journal.setPics(list);
                }

                // The first small picture also becomes the journal's single pic; an empty array
                // sets an empty list and leaves pic untouched.
                JSONArray smallPicsJson = resultJson.optJSONArray("small_pics");
                if (smallPicsJson != null) {
                    ArrayList<String> list = new ArrayList<>();
                    int length = smallPicsJson.length();
                    for (int i = 0; i < length; i++) {
                        list.add(smallPicsJson.optString(i));
                    }
                    if (list.size() > 0) {
                        journal.setPic(list.get(0));
                    }
                    journal.setSmall_pics(list);
                }

                // Each element becomes an Original with display URL, size and pixel dimensions.
                // bindPosterContent and bindPicture read element 0 for layout sizing and the GIF
                // flag.
                JSONArray originalJsonArray = resultJson.optJSONArray("original");
                if (originalJsonArray != null) {
                    ArrayList<Original> list = new ArrayList<>();
                    int length = originalJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject originalJson = originalJsonArray.optJSONObject(i);
                        Original original = new Original();
                        original.setShow_pic(originalJson.optString("show_pic"));
                        original.setSize(originalJson.optInt("size"));
                        original.setOriginal_pic(originalJson.optString("original_pic"));
                        original.setWidth(originalJson.optInt("width"));
                        original.setHeight(originalJson.optInt("height"));
                        list.add(original);
                        journal.setOriginal(list);
                    }
                }
            }
        }
        // These counts are refreshed even for a passed-in Journal, so the header shows the
        // server's current numbers.
        journal.setComment_num(resultJson.optInt("comment_num"));
        journal.setPraise_num(resultJson.optInt("praise_num"));

        // Likers are appended to the list created in onCreate. togglePraiseState later adds or
        // removes the current user in this same list.
        JSONArray praiseJsonArray = resultJson.optJSONArray("praise_uid");
        if (praiseJsonArray != null) {
            int length = praiseJsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject praiseUserJson = praiseJsonArray.optJSONObject(i);
                SimpleUser praiseUser = parseSimpleUser(praiseUserJson);
                praiseUsers.add(praiseUser);
            }
        }

        // Paging state for the adapter's load-more. "have_next" tells the adapter whether to offer
        // another page, and "last_id" is the cursor loadComments sends.
        lastCommentId = resultJson.optString("last_id");
        haveNextPage = resultJson.optBoolean("have_next");

        JSONObject commentsJson = resultJson.optJSONObject("comments");
        if (commentsJson != null) {
            JSONArray commentArray = commentsJson.optJSONArray("list");
            if (commentArray != null) {
                int length = commentArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject commentJson = commentArray.optJSONObject(i);
                    CommentDataInfo commentDataInfo = parseComment(commentJson);

                    comments.add(commentDataInfo);
                }
            }
        }

        // Runs the one-time setup in bindHeader if the header was not bound in onCreate. In every
        // case it refreshes the like and comment views and hands the comment list to the adapter.
        bindHeader();

        updateCountVisibility();

        if (showCommentInput){
            showInputBar();
        }
    }

    @Keep
    private CommentDataInfo parseComment(JSONObject commentJson) {
        CommentDataInfo commentDataInfo = new CommentDataInfo();
        commentDataInfo.setId(commentJson.optString("id"));
        commentDataInfo.setUid(commentJson.optString("uid"));
        commentDataInfo.setTo_uid(commentJson.optString("to_uid"));
        commentDataInfo.setContent(commentJson.optString("content"));
        commentDataInfo.setMid(commentJson.optString("mid"));
        commentDataInfo.setCreat_time(commentJson.optString("create_time"));
        commentDataInfo.setCan_del(commentJson.optBoolean("can_del"));
        JSONObject fromUserJson = commentJson.optJSONObject("from_user");
        CurrentUser from_user = parseCurrentUser(fromUserJson);
        commentDataInfo.setFrom_user(from_user);
        JSONObject toUserJson = commentJson.optJSONObject("to_user");
        CurrentUser to_user = toUserJson == null ? null : parseCurrentUser(toUserJson);
        commentDataInfo.setTo_user(to_user);
        return commentDataInfo;
    }

    /**
     * Returns null for a missing question so the caller can store it directly. answer_num is kept
     * as a string here; bindQuestionContent converts it with Integer.parseInt.
     */
    private Question parseQuestion(JSONObject json) {
        Question question;
        if (json == null) {
            question = null;
        } else {
            question = new Question();
            question.setId(json.optString("id"));
            question.setContent(json.optString("content"));
            question.setCreate_time(json.optString("create_time"));
            question.setGroup_id(json.optString("group_id"));
            question.setAnswer_num(json.optString("answer_num"));

            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                CurrentUser user = parseCurrentUser(userJson);
                question.setUser(user);
            }

            JSONArray array = json.optJSONArray("answers");
            // An empty "answers" array leaves the answer list unset, which bindQuestionContent
            // treats the same as no answers.
            if (array != null && array.length() > 0) {
                List<Answer> listAnswer = new ArrayList<>();
                for (int i = 0; i < array.length(); i++)  {
                    JSONObject obj = array.optJSONObject(i);
                    Answer answer = parseAnswer(obj);
                    listAnswer.add(answer);
                }
                question.setListAnswer(listAnswer);
            }
        }
        return question;
    }

    /**
     * Null in gives null out. canDel falls back to false when the key is missing, so answers are
     * not deletable unless the server says so.
     */
    private Answer parseAnswer(JSONObject json) {
        Answer answer;
        if (json == null) {
            answer = null;
        } else {
            answer = new Answer();
            answer.setId(json.optString("id"));
            answer.setContent(json.optString("content"));
            answer.setCreate_time(json.optString("create_time"));

            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                CurrentUser user = parseCurrentUser(userJson);
                answer.setUser(user);
            }
            answer.setGroup_id(json.optString("group_id"));
            answer.setCanDel(json.optBoolean("canDel", false));
        }
        return answer;
    }

    /**
     * Builds a CurrentUser from a flat user object. The group is assembled from the top-level
     * "group_id" and "is_group_owner" keys, so the returned user always has a non-null GroupInfo,
     * even when both keys are absent.
     */
    private CurrentUser parseCurrentUser(JSONObject userJson) {
        CurrentUser user = new CurrentUser();
        user.setuId(userJson.optString("id"));
        user.setUsername(userJson.optString("username"));
        user.setHead_pic(userJson.optString("head_pic"));
        user.setHx_username(userJson.optString("hx_username"));
        user.setAlias_name(userJson.optString("alias_name"));
        user.setSignature(userJson.optString("signature"));
        // The JSON key is "superscript" while the setter is spelled setSupercript. Readers
        // elsewhere use getSupercript to get this value back.
        user.setSupercript(userJson.optString("superscript"));
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setId(userJson.optString("group_id"));
        groupInfo.setIs_owner(userJson.optBoolean("is_group_owner"));
        user.setGroup(groupInfo);

        return user;
    }

    private GroupInfo2 parseGroupInfo(JSONObject groupJson) {
        GroupInfo2 groupInfo = new GroupInfo2();
        groupInfo.setId(groupJson.optString("id"));
        groupInfo.setName(groupJson.optString("name"));
        groupInfo.setLogo(groupJson.optString("logo"));
        groupInfo.setIntro(groupJson.optString("intro"));
        groupInfo.setSuperscript(groupJson.optString("superscript"));
        return groupInfo;
    }

    /**
     * Builds the lighter SimpleUser used for authors, mentioned users and likers. Unlike
     * parseCurrentUser, it keeps group id and name as plain strings and records membership via
     * "is_member".
     */
    private SimpleUser parseSimpleUser(JSONObject userJson) {
        SimpleUser user = new SimpleUser();
        user.setId(userJson.optString("id"));
        user.setUsername(userJson.optString("username"));
        user.setSuperscript(userJson.optString("superscript"));
        user.setHead_pic(userJson.optString("head_pic"));
        user.setHx_username(userJson.optString("hx_username"));
        user.setAlias_name(userJson.optString("alias_name"));
        user.setSignature(userJson.optString("signature"));
        user.setGroup_id(userJson.optString("group_id"));
        user.setGroup_name(userJson.optString("group_name"));
        user.setIs_member(userJson.optBoolean("is_member"));
        return user;
    }

    /**
     * The first call finds the layout, inflates the header for the journal's type and configures
     * the RecyclerView. The adapter and the header content are set up once, on the call that
     * creates the adapter. Every call, including later ones from parseJournal, then refreshes the
     * like view, the comment count and the adapter's data.
     */
    private void bindHeader() {
        if (headerView == null){
            mainLayout = findViewById(R.id.lay_main);
            inflateHeader();
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setHasFixedSize(true);
            // Any touch on the list closes the input bar. Returning false leaves the event
            // unconsumed, so scrolling and item clicks still work.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideInputBar();
                    return false;
                }
            });
        }

        if (headerView != null){
            if (adapter == null) {
                adapter = new CommentListAdapter(activity);
                int width = headerView.getWidth();
                // The header is added before the adapter is attached, so the list's first row is
                // the post itself and comments follow it.
                adapter.addHeaderView(headerView);
                recyclerView.setAdapter(adapter);
                adapter.setOnLoadMoreListener(this);
                adapter.setOnItemCheckedListener(this::showCommentOptions);

                // Example: a 1080 px wide screen at density 3 gives 1080 − 150×3 = 630 px. This
                // must be set before the content switch below, since the poster and picture
                // binders size their views from it.
                posterWidth = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 150);

                ViewHolder holder = ViewHolder.getViewHolder(headerView);
                bindUserInfo(holder, journal);

                View moreView = holder.getView(R.id.tv_more);
                // The more button appears only when group info is not being shown and the journal
                // allows deleting or pinning. Otherwise it is removed from the layout.
                if (!showGroupInfo && (journal.isCan_del() || journal.isCan_set_top())) {
                    moreView.setVisibility(View.VISIBLE);
                    moreView.setOnClickListener(clickListener);
                } else {
                    moreView.setVisibility(View.GONE);
                }
                TextView shareView = holder.getTextView(R.id.tv_share);
                shareView.setOnClickListener(clickListener);
                holder.getTextView(R.id.tv_time).setText(journal.getCreate_time());
                commentCountView = holder.getTextView(R.id.tv_comment);
                commentCountView.setOnClickListener(clickListener);
                praiseView = holder.getTextView(R.id.tv_praise);
                praiseView.setOnClickListener(clickListener);
                // Puts the praise-and-count block under the post content inside the header, so it
                // scrolls with the post.
                holder.getLinearLayout(R.id.lay_item).addView(praiseListView);

                // Type codes select the content binder and match the layouts chosen in
                // inflateHeader. Types 4 and 5 share one layout but use different binders, and any
                // other type binds no body content.
                switch (journal.getType()) {
                    case 1:
                        bindTextContent(journal, holder);
                        break;
                    case 2:
                        bindPictureContent(journal, holder);
                        break;
                    case 3:
                        bindLinkContent(journal, holder);
                        break;
                    case 4:
                        bindPosterContent(journal, holder);
                        break;
                    case 5:
                        bindMagazineContent(journal, holder);
                        break;
                    case 6:
                        bindQuestionContent(journal, holder);
                        break;
                }
            }
            updatePraiseView();
            updateCommentCount();
            adapter.setDatas(comments, haveNextPage);
        }
    }

    /**
     * emptyView is shown only when there are both comments and likes. Example: 2 comments and 3
     * likes shows it, while 0 comments and 3 likes hides it. The whole praise block is hidden only
     * when both counts add up to zero or less.
     */
    private void updateCountVisibility() {
        if (journal.getComment_num() > 0 && journal.getPraise_num() > 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (journal.getComment_num() + journal.getPraise_num() <= 0){
            praiseListView.setVisibility(View.GONE);
        } else {
            praiseListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the like button's icon from is_praise and its label from the raw count. The likes row
     * with avatars is shown only for a positive count; at zero it is hidden and the avatars are
     * not rebuilt.
     */
    private void updatePraiseView() {
        if (journal.is_praise()) {
            setLikedDrawable(praiseView);
        } else {
            setUnlikedDrawable(praiseView);
        }
        praiseView.setText(""+journal.getPraise_num());

        if (journal.getPraise_num() > 0){
            praiseLayout.setVisibility(View.VISIBLE);
            praiseNumView.setText(journal.getPraise_num() + " 喜欢");
            updatePraiseAvatars();
        }else {
            praiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the avatar strip from praiseUsers. removeAllViews first keeps repeated calls from
     * stacking duplicate icons. Each icon is 40dp with a 5dp right margin and shows the user's
     * head picture plus a superscript badge.
     */
    private void updatePraiseAvatars() {
        praiseUsersLayout.removeAllViews();
        for (SimpleUser user : praiseUsers) {
            PublicIconView icon = new PublicIconView(activity);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            icon.setIconSize(ScreenUtils.dip2px(activity, 40f));
            ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), icon.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity, user.getSuperscript(), icon.getSubscriptView());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = ScreenUtils.dip2px(activity, 5f);
            icon.setLayoutParams(params);
            praiseUsersLayout.addView(icon);
        }
    }

    /**
     * Updates both comment-count displays: the bare number on the header button, and the labelled
     * count row, which is hidden at zero.
     */
    private void updateCommentCount() {
        commentCountView.setText(""+journal.getComment_num());

        if (journal.getComment_num() > 0){
            commentNumView.setVisibility(View.VISIBLE);
            commentNumView.setText(journal.getComment_num() + " 回复");
        }else {
            commentNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the header layout from the journal type and sizes it to the full screen width. It
     * then inflates the praise block and looks up its child views, and finally wires the input
     * bar. Because headerView is used right after the switch, the journal type must be one of 1
     * through 6 when this runs.
     */
    private void inflateHeader(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (journal.getType()) {
            case 1:
                headerView = inflater.inflate(R.layout.header_journal_text, null);
                break;
            case 2:
                headerView = inflater.inflate(R.layout.header_journal_picture, null);
                break;
            case 3:
                headerView = inflater.inflate(R.layout.header_journal_link, null);
                break;
            case 4:
            case 5:
                headerView = inflater.inflate(R.layout.header_journal_poster_or_magazine, null);
                break;
            case 6:
                headerView = View.inflate(activity, R.layout.header_journal_question, null);
                break;
        }
        // The view is inflated without a parent, so explicit layout params are set here. This
        // gives the header the full screen width inside the RecyclerView.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(activity),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);

        praiseListView = View.inflate(activity, R.layout.header_journal_praise_user_list, null);
        praiseLayout = praiseListView.findViewById(R.id.lay_praise);
        praiseNumView = (TextView) praiseListView.findViewById(R.id.tv_praise_num);
        praiseUsersLayout = (LinearLayout) praiseListView.findViewById(R.id.lay_praise_users);
        commentNumView = (TextView) praiseListView.findViewById(R.id.tv_comment_num);
        emptyView = praiseListView.findViewById(R.id.v_empty);

        // The input bar lives in the activity layout, not in the header. It is wired here so that
        // hideInputBar and showInputBar have their views once bindHeader has run.
        initInputBar();
    }

    /**
     * Creates the shared options popup on first use. It is the same field showCommentOptions
     * lazily creates, so only one popup instance exists per screen.
     */
    private void showMoreMenu(){
        if (commentOptionsPopup == null){
            commentOptionsPopup = new JournalDetailPopupWindow(activity, commentOptionsListener);
        }
    }

    /**
     * Handles the popup's four actions. Each action applies to selectedComment, which
     * showCommentOptions sets before opening the popup. Reply, report and delete first check that
     * a user is logged in and show the login dialog if not; copy needs no login.
     */
    JournalDetailPopupWindow.JournalActionCallback commentOptionsListener = new JournalDetailPopupWindow.JournalActionCallback() {

        @Override
        public void onReply() {
            if (SuperPowerApplication.currentUser == null) {
                LoginDialogHelper.showValidateLoginDialog(activity);
            } else {
                showInputBar();
            }
        }

        @Override
        public void onInform() {
            if (SuperPowerApplication.currentUser == null) {
                LoginDialogHelper.showValidateLoginDialog(activity);
            } else {
                reportComment();
            }
        }

        @Override
        public void onDelete() {
            if (SuperPowerApplication.currentUser == null) {
                LoginDialogHelper.showValidateLoginDialog(activity);
            } else {
                confirmDeleteComment();
            }
        }

        @Override
        public void onCopy() {
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            }
            // Copies the selected comment's text to the system clipboard through the legacy text
            // API of ClipboardManager.
            clipboardManager.setText(selectedComment.getContent());
            ToastUtils.showShortToast(activity, "已复制到剪贴板");
        }
    };

    /**
     * Reports the selected comment with a signed GET request. The request carries the reporting
     * user's id, the comment author's id, the comment text, the comment id and module "storage".
     * The server message is shown only when flag is 1. The loading dialog is dismissed in
     * onSuccess and again in onFinish, so it also closes when the request fails.
     */
    private void reportComment() {
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
            }
        } else if (SuperPowerApplication.currentUser == null) {
            // 提示用户可能应该登录
            if (activity != null) {
                ToastUtils.makeText(activity, "您还没有登录哦~", Toast.LENGTH_LONG).show();
            }
        } else {
            if (selectedComment != null) {
                progressDialog.show();
                AsyncHttpClient asyncHttp = new AsyncHttpClient();
                String temp_url = ApiConfig.REPORT_COMMENT;
                if (selectedComment != null) {
                    CurrentUser from_user = selectedComment.getFrom_user();
                    RequestParams re = new RequestParams();

                    temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
                    temp_url += "&uid=" + UrlUtils.encodeParams(from_user.getuId());
                    temp_url += "&comment_cont=" + UrlUtils.encodeParams(selectedComment.getContent());
                    temp_url += "&module=" + UrlUtils.encodeParams("storage");
                    temp_url += "&comment_id=" + UrlUtils.encodeParams(selectedComment.getId());

                    try {
                        // The sign is computed over the URL with every parameter already appended,
                        // then added as the last parameter.
                        temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    asyncHttp.get(temp_url, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            progressDialog.dismiss();
                            if (json != null && 1 == json.optInt("flag")) {
                                ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }

    }

    /**
     * Asks for confirmation before deleting. deleteComment runs only from the dialog's confirm
     * callback, so cancelling sends nothing.
     */
    private void confirmDeleteComment(){
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            TipDialog dialog = new TipDialog(activity);
            dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
                @Override
                public void onConfrim() {
                    deleteComment();
                }
            });
            dialog.show();
        }
    }

    /**
     * Deletes a whole journal with a signed GET. On flag 1 it posts a ViewTag carrying the journal
     * and closes the screen. The server message is shown whether or not the delete succeeded.
     */
    private void deleteJournal(String id){
        progressDialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            params.put("id", UrlUtils.encodeParams(id));
            // The signature input is the endpoint plus "&" plus the string form of the parameters
            // added so far. Sign must therefore be put last, and any parameter added after this
            // line would not be signed.
            params.put("sign", UrlUtils.processEncodeUrl(ApiConfig.DELETE_JOURNAL + "&" + params));
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.get(ApiConfig.DELETE_JOURNAL, params, new TextResponseHandler() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (1 == resultJson.optInt("flag")) {
                            EventBus.getDefault().post(new ViewTag(113, journal));
                            finish();
                        }
                        ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Deletes selectedComment on the server. On success it removes the comment locally, lowers the
     * count by one, refreshes the list and count views, and posts a ViewTag carrying the journal.
     * Current user and selected comment must both be set, since their ids are read while building
     * the parameters.
     */
    private void deleteComment() {
        progressDialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            params.put("id", UrlUtils.encodeParams(selectedComment.getId()));
            params.put("module", UrlUtils.encodeParams("storage"));
            params.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            params.put("sign", UrlUtils.processEncodeUrl(ApiConfig.DELETE_COMMENT + "&" + params));
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.get(ApiConfig.DELETE_COMMENT, params, new TextResponseHandler() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (1 == resultJson.optInt("flag")) {
                            // Removes the first comment whose id matches. The break ends the
                            // for-each right after remove, so the loop does not go on iterating
                            // the list it just changed. If no id matches, selectedComment stays
                            // set.
                            for (CommentDataInfo item : comments){
                                if (item.getId().equals(selectedComment.getId())){
                                    comments.remove(item);
                                    selectedComment = null;
                                    break;
                                }
                            }
                            adapter.setDatas(comments, haveNextPage);
                            // The count is lowered locally by one rather than refetched. Example:
                            // 5 becomes 4 even if other comments changed on the server meanwhile.
                            journal.setComment_num(journal.getComment_num()-1);
                            updateCommentCount();
                            EventBus.getDefault().post(new ViewTag(109, journal));
                        }
                        ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Pins or unpins the journal. The action sent is "2" when it is currently pinned and "1" when
     * it is not, and the local is_top flag is flipped only after the server returns flag 1. A
     * ViewTag carrying the journal is then posted.
     */
    private void toggleTop() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else {
            progressDialog.show();

            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            try {
                params.put("id", UrlUtils.encodeParams(journal.getId()));
                params.put("action", UrlUtils.encodeParams(journal.is_top() ? "2" : "1"));
                params.put("sign", UrlUtils.processEncodeUrl(ApiConfig.TOGGLE_TOP + "&" + params));
            } catch (Exception e) {
                e.printStackTrace();
            }

            httpClient.get(ApiConfig.TOGGLE_TOP, params, new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (1 == resultJson.optInt("flag")) {
                                journal.setIs_top(!journal.is_top());
                                EventBus.getDefault().post(new ViewTag(112, journal));
                            }
                            ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Wires the send button. The trimmed text is read before hideInputBar runs, because
     * hideInputBar clears the field. Swapping those two steps would always send an empty message,
     * which sendComment ignores.
     */
    private void initInputBar() {
        inputBarView = findViewById(R.id.lay_input_bar);
        messageEdit = (EditText) inputBarView.findViewById(R.id.et_message);
        inputBarView.findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = messageEdit.getText().toString().trim();
                hideInputBar();

                // An empty target id makes a top-level comment. When a comment is selected, the
                // reply goes to that comment's author.
                String toUid = "";
                if (selectedComment != null) {
                    toUid = selectedComment.getFrom_user().getuId();
                }

                sendComment(toUid, msg);
            }
        });
    }

    /**
     * Posts a new comment or reply with a signed URL. Nothing happens, and no message is shown,
     * when the content is empty or the current user lacks an id or access key. On flag 1 the
     * returned comment is inserted into the list, and the server message is shown in either case.
     */
    private void sendComment(String toUid, String content) {
        if (!TextUtils.isEmpty(content)) {
            final CurrentUser current_user = SuperPowerApplication.currentUser;
            if (current_user != null && !TextUtils.isEmpty(current_user.getuId()) && !TextUtils.isEmpty(current_user.getAccesskey())) {
                progressDialog.show();
                AsyncHttpClient httpClient = new AsyncHttpClient();
                String temp_url = ApiConfig.ADD_COMMENT;
                try {
                    temp_url += "&Luid=" + UrlUtils.encodeParams(current_user.getuId());
                    temp_url += "&accesskey=" + UrlUtils.encodeParams(current_user.getAccesskey());
                    temp_url += "&id=" + UrlUtils.encodeParams(journal.getId());
                    temp_url += "&module=" + UrlUtils.encodeParams("storage");
                    // The user's group id is sent only when it is present. to_uid below is
                    // likewise sent only for replies, so top-level comments carry no to_uid.
                    if (current_user.getGroup() != null && !TextUtils.isEmpty(current_user.getGroup().getId())) {
                        temp_url += "&group=" + UrlUtils.encodeParams(current_user.getGroup().getId());
                    }
                    temp_url += "&content=" + UrlUtils.encodeParams(content);
                    if (!TextUtils.isEmpty(toUid)) {
                        temp_url += "&to_uid=" + UrlUtils.encodeParams(toUid);
                    }

                    temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpClient.post(temp_url, new TextResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        progressDialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                if (1 == resultJson.optInt("flag")) {
                                    addCommentToList(resultJson);
                                }
                                ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Applies a successful send locally: raises the count by one, parses the response's "comment"
     * object and puts it at index 0, matching the newest-first order used for loading. The adapter
     * is then refreshed, and a ViewTag carrying the journal is posted. It requires the header and
     * adapter to exist already.
     */
    protected void addCommentToList(JSONObject resultJson) {
        if (comments == null) {
            loadComments();
        } else {
            journal.setComment_num(journal.getComment_num()+1);
            updateCommentCount();
            CommentDataInfo commentDataInfo = parseComment(resultJson.optJSONObject("comment"));
            comments.add(0, commentDataInfo);

            adapter.setDatas(comments, haveNextPage);
            EventBus.getDefault().post(new ViewTag(109, journal));
        }
    }

    /**
     * Fetches the next page of comments, 10 at a time, newest first, starting after lastCommentId.
     * It does nothing when journalId is empty. It does not open the loading dialog but dismisses
     * it on completion. It is reached from the adapter's load-more callback and from
     * addCommentToList.
     */
    private void loadComments(){
        if (!TextUtils.isEmpty(journalId)){
            AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();
            sb.append(ApiConfig.COMMENT_LIST);
            sb.append("&id=").append(UrlUtils.encodeParams(journalId));
            sb.append("&order=").append(UrlUtils.encodeParams("desc"));
            sb.append("&module=").append(UrlUtils.encodeParams("storage"));
            // Luid, and group nested under it, are only sent when SuperPowerApplication.currentUser has a
            // non-empty uId.
            if (SuperPowerApplication.currentUser != null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                if (SuperPowerApplication.currentUser.getGroup() != null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getGroup().getId())) {
                    sb.append("&group=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
                }
            }
            sb.append("&limit=").append(UrlUtils.encodeParams("10"));
            // The cursor defaults to "0" when no page has been loaded yet, which asks for the
            // first page.
            sb.append("&last_id=").append(UrlUtils.encodeParams(TextUtils.isEmpty(lastCommentId) ? "0" : lastCommentId));
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpClient.post(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (1 == resultJson.optInt("flag")) {
                                appendComments(resultJson);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Applies one page of comments. The cursor and next-page flag are replaced, not merged. The
     * server's total overwrites any local count changes made since the last load. New comments are
     * appended after those already shown. setLoading(false) lets the adapter start the next
     * load-more.
     */
    private void appendComments(JSONObject resultJson) {
        lastCommentId = resultJson.optString("last_id");
        haveNextPage = resultJson.optBoolean("have_next");
        journal.setComment_num(resultJson.optInt("comment_num"));

        JSONArray commentArray = resultJson.optJSONArray("list");
        if (commentArray != null) {
            int length = commentArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject commentJson = commentArray.optJSONObject(i);
                CommentDataInfo commentDataInfo = parseComment(commentJson);

                comments.add(commentDataInfo);
            }
        }

        updateCommentCount();
        adapter.setDatas(comments, haveNextPage);
        adapter.setLoading(false);
    }

    /**
     * Hides the input bar and resets it: the text and hint are cleared, and focus is dropped, so a
     * later showInputBar starts empty. The keyboard is hidden only when the window's soft-input
     * mode is not already SOFT_INPUT_STATE_HIDDEN and a view has focus, since the window token is
     * taken from the focused view.
     */
    private void hideInputBar() {
        inputBarView.setVisibility(View.GONE);

        messageEdit.setText("");
        messageEdit.setHint("");
        messageEdit.clearFocus();

        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the input bar and focuses the edit field. When replying, the hint names the selected
     * comment's author. The keyboard is requested through a Handler after a 100 ms delay, not in
     * the same call as requestFocus.
     */
    private void showInputBar() {
        inputBarView.setVisibility(View.VISIBLE);
        if (selectedComment != null) {
            messageEdit.setHint("回复 " + selectedComment.getFrom_user().getUsername());
        }
        messageEdit.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputMethodManager.showSoftInput(messageEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
     * drawable's minimum size first; with empty bounds the icon would not appear. The icon goes on
     * the left of the like count.
     */
    private void setLikedDrawable(TextView tvPraise){
        Drawable drawable = getResources().getDrawable(R.drawable.public_button_like_click);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvPraise.setCompoundDrawables(drawable, null, null, null);
    }

    private void setUnlikedDrawable(TextView tvPraise){
        Drawable drawable = getResources().getDrawable(R.drawable.public_button_like_normal);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvPraise.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Binds the author avatar, name and alias line. The avatar and name carry the SimpleUser as
     * their tag and share clickListener. When group info is shown, the name line becomes "username
     * alias" in grey with the username part in blue, and the alias line becomes a clickable "from
     * group" link that opens GroupPageActivity.
     */
    private void bindUserInfo(ViewHolder holder, Journal journal) {
        SimpleUser user = journal.getSimpleUser();
        PublicIconView icon = holder.getCircleImageView(R.id.piv_icon);
        icon.setOnClickListener(clickListener);
        ActivityLauncher.launchedActivityWithAnim(icon);
        icon.setTag(user);
        ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), icon.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity, user.getSuperscript(), icon.getSubscriptView());

        TextView userNameView = holder.getTextView(R.id.tv_username);
        userNameView.setTag(user);
        if (showGroupInfo) {
            userNameView.setTextColor(Color.parseColor("#7d7d7d"));
            SpannableString spannableString = new SpannableString(user.getUsername() + " " + user.getAlias_name());
            // The blue span covers the username plus the following space. Example: username "ann"
            // and alias "x" give "ann x", coloured from 0 to 4.
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), 0, user.getUsername().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            userNameView.setText(spannableString);
        } else {
            userNameView.setText(user.getUsername());
        }
        userNameView.setOnClickListener(clickListener);

        if (showGroupInfo) {
            String groupName = journal.getGroupInfo().getName();
            String text = "来自 " + groupName;
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, GroupPageActivity.class);
                    intent.putExtra("group_id", journal.getGroupInfo().getId());
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false); // 去掉下划线
                }
            }, 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is required for ClickableSpan taps to reach onClick in a
            // TextView.
            holder.getTextView(R.id.tv_alias).setMovementMethod(LinkMovementMethod.getInstance());
            holder.getTextView(R.id.tv_alias).setText(spannableString);
        } else {
            holder.getTextView(R.id.tv_alias).setText(user.getAlias_name());
        }
    }

    /**
     * Text posts show the body with mention spans over an optional background image. The image
     * view is cleared first so no earlier image stays visible when the journal has no background
     * URL.
     */
    private void bindTextContent(Journal journal, ViewHolder holder) {
        TextView contentView = holder.getTextView(R.id.tv_content);
        bindContentText(contentView, journal, false);
        ImageView bg = (ImageView) holder.getView(R.id.rciv_bg);
        bg.setImageDrawable(null);
        if (!TextUtils.isEmpty(journal.getBg())) {
            Glide.with(activity).load(journal.getBg()).into(bg);
        }
    }

    private void bindContentText(TextView contentView, Journal journal, boolean isMagazine) {
        StringBuilder sb = new StringBuilder();
        List<SimpleUser> atUsers = journal.getAtUsers();
        if (atUsers != null){
            for (SimpleUser user : atUsers){
                sb.append("@").append(user.getUsername()).append(" ");
            }
        }
        sb.append(journal.getContent());

        SpannableString spannableText = new SpannableString(sb.toString());
        if (atUsers != null){
            int lastLen = 0;
            for (int i = 0; i < atUsers.size(); i++){
                SimpleUser user = atUsers.get(i);
                String username = user.getUsername();
                // Each span covers "@" plus the username, and the cursor then skips one more
                // character for the separating space. Example: users "ab" and "c" with body "hi"
                // give "@ab @c hi", with spans 0–3 and 4–6.
                int len = username.length() + 1;
                spannableText.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.blue));
                        ds.setUnderlineText(false); // 去掉下划线
                    }

                    @Override
                    public void onClick(View widget) {
                    }
                }, lastLen, lastLen+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastLen += len + 1;
            }
        }
        if (TextUtils.isEmpty(sb.toString().trim())){
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(spannableText);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Poster posts show fixed caption text and the first original image. A poster with known
     * dimensions is scaled down to fit posterWidth, keeping its aspect ratio. Unknown dimensions
     * give a 2:3 frame posterWidth wide. Nothing is loaded when there are no originals.
     */
    private void bindPosterContent(Journal journal, ViewHolder holder) {
        holder.getTextView(R.id.tv_content).setText("创建了一张海报");
        ImageView posterView = holder.getImageView(R.id.iv_poster);
        posterView.setImageDrawable(null);

        List<Original> originals = journal.getOriginal();
        if (originals != null && originals.size() > 0) {
            Original original = originals.get(0);
            if (original.getWidth() > 0 && original.getHeight() > 0) {

                // Scaling writes the new size back into the Original, and isResize marks it as
                // done so later binds reuse the stored size. Example: 1260×1800 with posterWidth
                // 630 gives a factor of 2, so 630×900; images at or below posterWidth keep their
                // size.
                if (!original.isResize()){
                    int width = original.getWidth();
                    int temp = width;
                    int height = original.getHeight();
                    if (width > posterWidth) {
                        width = posterWidth;
                        height = (int) (height * 1f / (temp * 1f / posterWidth));
                    }
                    original.setWidth(width);
                    original.setHeight(height);
                    original.setResize(true);
                }

                ViewGroup.LayoutParams params = posterView.getLayoutParams();
                params.width = original.getWidth();
                params.height = original.getHeight();
                posterView.setLayoutParams(params);
                ImageLoader2.showWithCenterCrop(activity, original.getShow_pic(), posterView);
            } else {
                ViewGroup.LayoutParams posterParams = posterView.getLayoutParams();
                posterParams.width = posterWidth;
                // Dividing by two thirds makes the height one and a half times the width. Example:
                // 630 gives 944 after truncation to int.
                posterParams.height = (int) (posterWidth * 1f / 0.6666667f);
                posterView.setLayoutParams(posterParams);
                ImageLoader2.showWithCenterCrop(activity, original.getShow_pic(), posterView);
            }
        }

        posterView.setTag(R.id.tag_poster, journal);
        posterView.setOnClickListener(clickListener);
    }

    /**
     * Picture posts show the body text, then either a single square image or a grid. A single
     * image is posterWidth on each side and gets a GIF badge and GIF-as-bitmap loading when the
     * first Original is a GIF; this needs the original list to be populated. Two to four pictures
     * use two grid columns and five or more use three. An empty picture list also takes the grid
     * branch.
     */
    private void bindPictureContent(Journal journal, ViewHolder holder) {
        ImageView ivGifFlag = holder.getImageView(R.id.iv_gif_falg);
        TextView contentView = holder.getTextView(R.id.tv_content);

        bindContentText(contentView, journal, false);

        ImageView singleImgView = (ImageView) holder.getView(R.id.riv_single_img);
        AllShowGridView picturesView = (AllShowGridView) holder.getView(R.id.gv_pictures);
        ivGifFlag.setVisibility(View.GONE);
        if (journal.getPics().size() == 1) {
            singleImgView.setVisibility(View.VISIBLE);
            picturesView.setVisibility(View.GONE);

            singleImgView.setImageDrawable(null);

            singleImgView.setTag(R.id.tag_poster, journal);

            ViewGroup.LayoutParams params = singleImgView.getLayoutParams();
            params.width = posterWidth;
            params.height = posterWidth;
            singleImgView.setLayoutParams(params);

            String url = journal.getPics().get(0);
            Original original = journal.getOriginal().get(0);
            if (original.isGif()){
                ivGifFlag.setVisibility(View.VISIBLE);
                ImageLoader2.showWithGifAsBitmap(activity, url, singleImgView);
            } else {
                ImageLoader2.showWithCenterCrop(activity, url, singleImgView);
            }
            singleImgView.setOnClickListener(clickListener);
        } else {
            singleImgView.setVisibility(View.GONE);
            picturesView.setVisibility(View.VISIBLE);

            if (journal.getPics().size() <= 4) {
                picturesView.setNumColumns(2);
            } else {
                picturesView.setNumColumns(3);
            }
            PictureGridAdapter dynamicPicturesAdapter = new PictureGridAdapter(activity, journal, true);
            picturesView.setAdapter(dynamicPicturesAdapter);
        }
    }

    /**
     * Alternative grid setup: it sets two columns only for four or fewer pictures, leaving the
     * grid's current column count otherwise. It builds the adapter with false as the third
     * argument, where bindPictureContent passes true.
     */
    private void setupPictureGrid(AllShowGridView picturesView) {
        if (journal.getPics().size() <= 4) {
            picturesView.setNumColumns(2);
        }
        PictureGridAdapter dynamicPicturesAdapter = new PictureGridAdapter(activity, journal, false);
        picturesView.setAdapter(dynamicPicturesAdapter);
    }

    /**
     * Magazine posts always show the cover in a fixed 2:3 frame posterWidth wide, then the body
     * text. The journal must have been built with a "journal" object, because the cover is
     * dereferenced without a null check.
     */
    private void bindMagazineContent(Journal journal, ViewHolder holder) {

        ImageView magazineCoverView = holder.getImageView(R.id.iv_poster);
        magazineCoverView.setImageDrawable(null);
        MagazineCover magazineCover = journal.getMagazineCover();

        ViewGroup.LayoutParams magazineCoverParams = magazineCoverView.getLayoutParams();
        magazineCoverParams.width = posterWidth;
        magazineCoverParams.height = (int) (posterWidth * 1f / 0.6666667f);
        magazineCoverView.setLayoutParams(magazineCoverParams);
        ImageLoader2.showWithCenterCrop(activity, magazineCover.getCover(), magazineCoverView);

        TextView contentView = holder.getTextView(R.id.tv_content);
        bindContentText(contentView, journal, true);

        magazineCoverView.setTag(R.id.tag_mag_cover, journal);
        magazineCoverView.setOnClickListener(clickListener);
    }

    /**
     * Question posts show the post text and the question text. A "more responses" label is shown
     * only when answer_num parses to more than 1. The asker's avatar is shown when known, and a
     * single row holds the first answer.
     */
    private void bindQuestionContent(Journal journal, ViewHolder holder) {
        holder.getTextView(R.id.tv_content).setText(journal.getContent());

        Question questionData = journal.getQuestion();
        if (questionData != null) {
            holder.getTextView(R.id.question).setText(questionData.getContent());
            String answerNum = questionData.getAnswer_num();
            // answer_num must be empty or numeric, since any non-empty value goes through
            // Integer.parseInt. Example: "3" shows the label with 3 in it, while "1" or "" hides
            // it.
            if (TextUtils.isEmpty(answerNum)) {
                holder.getTextView(R.id.tv_more_answers).setVisibility(View.GONE);
            } else if (Integer.parseInt(answerNum) > 1) {
                holder.getTextView(R.id.tv_more_answers).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_more_answers).setText("更多回应（" + answerNum + "）");
            } else {
                holder.getTextView(R.id.tv_more_answers).setVisibility(View.GONE);
            }

            CurrentUser user = questionData.getUser();
            if (user != null) {
                ImageLoader2.showWithCenterCrop(activity, user.getHead_pic(), holder.getPublicIconView(R.id.user_icon).getIconView());
                ImageLoader2.showWithNoPlaceHolder(activity, user.getSupercript(), holder.getPublicIconView(R.id.user_icon).getSubscriptView());
                holder.getPublicIconView(R.id.user_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

            List<Answer> answerList = questionData.getListAnswer();
            if (answerList != null && answerList.size() > 0) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Existing rows are cleared first, and only the first answer is inflated, however
                // many the list holds.
                holder.getLinearLayout(R.id.ll_answer_list).removeAllViews();
                View view;
                view = inflater.inflate(R.layout.answer_list_item, null);
                TextView answerContent = (TextView) view.findViewById(R.id.answer);

                Answer answer = answerList.get(0);
                if (answer != null) {
                    answerContent.setText(answer.getContent());
                }
                holder.getLinearLayout(R.id.ll_answer_list).addView(view);
            }
        }
    }

    /**
     * Same fit-to-width poster sizing as bindPosterContent, but it computes the maximum width
     * itself rather than using posterWidth. It loads through Glide with dontAnimate, and attaches
     * clickListener only in the known-dimensions branch.
     */
    private void bindPoster(ImageView posterView) {
        int posterMaxW = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 150);
        List<Original> originals = journal.getOriginal();
        if (originals != null && originals.size() > 0) {
            Original original = originals.get(0);
            if (original.getWidth() > 0 && original.getHeight() > 0) {

                if (!original.isResize()){
                    int width = original.getWidth();
                    int temp = width;
                    int height = original.getHeight();
                    if (width > posterMaxW) {
                        width = posterMaxW;
                        height = (int) (height * 1f / (temp * 1f / posterMaxW));
                    }
                    original.setWidth(width);
                    original.setHeight(height);
                    original.setResize(true);
                }

                ViewGroup.LayoutParams params = posterView.getLayoutParams();
                params.width = original.getWidth();
                params.height = original.getHeight();
                posterView.setLayoutParams(params);

                Glide.with(activity).load(original.getShow_pic()).dontAnimate().into(posterView);
                posterView.setOnClickListener(clickListener);
            } else {
                ViewGroup.LayoutParams posterParams = posterView.getLayoutParams();
                int mPosterMaxW = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 150);
                posterParams.width = mPosterMaxW;
                posterParams.height = (int) (mPosterMaxW * 1f / 0.6666667f);
                posterView.setLayoutParams(posterParams);
                Glide.with(activity).load(original.getShow_pic()).dontAnimate().into(posterView);
            }
        }
    }

    /**
     * Link posts show the body text, a thumbnail from the first picture and a title that falls
     * back to the link URL. Tapping the card opens MagazineBrowseActivity with the number from the
     * URL when UrlUtils.ifGotoMagzine accepts the link. Otherwise it opens a web page, with
     * WebPagePlayer when link_type is "1" and WebPageNoneJsActivity for any other value.
     */
    private void bindLinkContent(final Journal journal, ViewHolder holder) {
        TextView contentView = holder.getTextView(R.id.tv_content);
        bindContentText(contentView, journal, false);

        View view = holder.getView(R.id.lay_link);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        List<String> pics = journal.getPics();
        if (pics != null && pics.size() > 0) {
            ImageLoader2.showWithCenterCrop(activity, pics.get(0), icon);
        }

        view.findViewById(R.id.lay_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UrlUtils.ifGotoMagzine(journal.getLink())) {
                    Intent intent = new Intent(activity, MagazineBrowseActivity.class);
                    intent.putExtra("id", UrlUtils.getNumFromUrl(journal.getLink()));
                    startActivity(intent);
                } else {
                    Intent intent;
                    if (journal.getLink_type().equals("1")) {
                        intent = new Intent(activity, WebPagePlayer.class);
                    } else {
                        intent = new Intent(activity, WebPageNoneJsActivity.class);
                    }
                    intent.putExtra("url", journal.getLink());
                    // The page title falls back first to the body text and then to the raw link.
                    // The card's own title, set below, falls back straight to the link.
                    String title = journal.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        title = journal.getContent();
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = journal.getLink();
                    }
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            }
        });
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        String title = journal.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = journal.getLink();
        }
        titleView.setText(title);
    }

    /**
     * Shared click handler, dispatched by view id. Of the views that attach it, only back, share,
     * comment, like and more have a case here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_share:
                    ShareUtils.shareJournal(activity, journal);
                    break;
                case R.id.tv_comment:
                    // Clearing the selection here makes the message a top-level comment rather
                    // than a reply to the last comment whose options were opened.
                    selectedComment = null;
                    showInputBar();
                    break;
                case R.id.tv_praise:
                    praiseJournal();
                    break;
                case R.id.tv_more:
                    showMoreMenu();
                    break;
            }
        }
    };

    /**
     * Called by the adapter when a comment is picked. It records the comment for the popup's
     * actions, creates the popup on first use, shows the delete option only if the comment allows
     * deletion, and anchors the popup at the bottom of the main layout.
     */
    public void showCommentOptions(CommentDataInfo commentDataInfo) {
        this.selectedComment = commentDataInfo;
        if (commentOptionsPopup == null){
            commentOptionsPopup = new JournalDetailPopupWindow(activity, commentOptionsListener);
        }
        commentOptionsPopup.setIsCanDel(commentDataInfo.isCan_del());
        commentOptionsPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Likes or unlikes the journal. It needs a network connection and a logged-in user with an id
     * and access key. The flag sent is "2" when already liked and "1" otherwise, and local state
     * changes only after the server returns flag 1.
     */
    private void praiseJournal() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
        } else if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity);
        } else {
            final CurrentUser current_user = SuperPowerApplication.currentUser;
            if (current_user != null && !TextUtils.isEmpty(current_user.getuId()) && !TextUtils.isEmpty(current_user.getAccesskey())) {
                progressDialog.show();
                AsyncHttpClient httpClient = new AsyncHttpClient();

                RequestParams re = new RequestParams();
                try {
                    re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                    re.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                    re.put("id", UrlUtils.encodeParams(journal.getId()));
                    re.put("module", UrlUtils.encodeParams("storage"));
                    re.put("flag", UrlUtils.encodeParams(journal.is_praise() ? "2" : "1"));
                    // As in deleteJournal, the signature covers the endpoint plus the parameters'
                    // string form, so "sign" must be the last parameter added.
                    re.put("sign", UrlUtils.processEncodeUrl(ApiConfig.PRAISE_JOURNAL + "&" + re));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                httpClient.post(ApiConfig.PRAISE_JOURNAL, re, new TextResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        progressDialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (1 == jsonObject.optInt("flag")) {
                                    togglePraiseState();
                                }
                                ToastUtils.showShortToast(activity, jsonObject.optString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Mirrors a confirmed like change locally. It flips is_praise, then either removes the current
     * user's entry from praiseUsers or adds a new entry for them at the front. The count moves by
     * one in the same direction; the like views and section visibility are redrawn, and a ViewTag
     * carrying the journal is posted.
     */
    private void togglePraiseState() {
        journal.setIs_praise(!journal.is_praise());

        CurrentUser mySelf = SuperPowerApplication.currentUser;
        if (!journal.is_praise()){
            String id = mySelf.getuId();

            int i = 0;
            // Only the first entry with the current user's id is removed; the break stops the loop
            // right after remove.
            for (SimpleUser user : praiseUsers){
                if (user.getId().equals(id)){
                    praiseUsers.remove(i);
                    break;
                }
                i++;
            }
        } else {
            SimpleUser user = new SimpleUser();
            user.setId(mySelf.getuId());
            user.setUsername(mySelf.getUsername());
            user.setAlias_name(mySelf.getAlias_name());
            user.setHead_pic(mySelf.getHead_pic());
            user.setSuperscript(mySelf.getSupercript());
            praiseUsers.add(0, user);
        }

        int praise_num = journal.getPraise_num();
        // Example: not liked with 3 likes becomes liked with 4, and the current user's avatar
        // appears first in the row.
        journal.setPraise_num(journal.is_praise() ? praise_num + 1 : praise_num - 1);

        updatePraiseView();
        updateCountVisibility();

        EventBus.getDefault().post(new ViewTag(108, journal));
    }

    /**
     * Saves the id and the whole Journal under the same keys onCreate reads on recreation. The
     * comment list, likers and paging cursor are not saved; they are refetched by loadJournal.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_ID, journalId);
        outState.putSerializable(EXTRA_JOURNAL, journal);
        super.onSaveInstanceState(outState);
    }

    /**
     * Invoked by the adapter when the list reaches its end. It fetches the page after
     * lastCommentId, and appendComments then clears the adapter's loading state.
     */
    @Override
    public void onLoadMore() {
        loadComments();
    }
}
