/*
 * Shows the comments on one journal entry, named by the "id" extra, and lets the user page through
 * them, post, reply, report and delete. onCreate restores the id, builds the list and adapter,
 * then asks for the first page. The adapter's load-more callback asks for later pages using the
 * lastId cursor and haveNext flag that each non-empty page updates. Tapping a comment stores it as
 * the selection and opens a popup menu whose buttons act on it. Reply sets replyToUid and
 * replyToName for the next send; report and delete send requests built from the selected id and
 * content. Every request is a signed GET assembled from encoded query parameters.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.wrapViews.WrapRecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.CommentItemAnimator;
import unnamed.CommentListAdapter;
import unnamed.CommentTypePopup;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadMoreAdapter2;
import unnamed.LoadingDialog;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;
import unnamed.NetworkUtils;

public class CommentsListActivity extends BaseActivity {
    /**
     * The comment tapped most recently. deleteComment removes it from comments with List.remove,
     * which matches entries by equals.
     */
    private CommentDataInfo selectedComment;
    /**
     * Required for the whole screen: onCreate finishes when it is empty, and it is sent as the id
     * parameter when loading and when posting.
     */
    private String journalId;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private WrapRecyclerView commentList; // 评论列表
    private EditText commentInput; // 评论输入控件
    private TextView sendButton; // 发送按钮
    private CommentListAdapter adapter;
    private List<CommentDataInfo> comments; // 评论列表
    private CurrentUser replyUser; // 被回复用户
    private String selectedCommentId; // 选中评论id
    private String selectedCommentContent; // 选中评论内容
    private InputMethodManager inputMethodManager; // 输入法管理器
    private ImageView backButton; // 返回按钮
    private CommentTypePopup commentMenu; // 评论操作菜单
    /**
     * The server's have_next from the most recent non-empty page. Load-more only sends a request
     * while this is true, and it is passed to the adapter with every setDatas call.
     */
    private boolean haveNext = false;
    /**
     * Paging cursor. It starts at "0" for the first page and is replaced by each non-empty page's
     * last_id. If it ever becomes empty, "-1" is sent in its place.
     */
    private String lastId = "0";
    /**
     * Empty means the next send is a plain comment; to_uid is appended only when this is
     * non-empty. reportComment also reads it, as the reported author's id.
     */
    private String replyToUid = ""; // 被回复评论者用户id
    private String replyToName = ""; // 被回复评论者用户名
    /**
     * Set once any post succeeds. Back and the back button then return result code 14 instead of
     * finishing without a result.
     */
    private boolean commentAdded = false;
    /**
     * Incremented on each successful post in this activity instance. It is returned as the
     * comment_num extra.
     */
    private int commentCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);
        activity = this;
        loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 被销毁后重建时从保存的状态中恢复id
        if (savedInstanceState == null) {
            // A fresh start reads the id from the launching intent; after recreation the bundle
            // written in onSaveInstanceState is used.
            journalId = getIntent().getStringExtra("id");
        } else {
            journalId = savedInstanceState.getString("id");
        }

        // A missing or empty id finishes at once, so no views are bound and no request is sent.
        if (TextUtils.isEmpty(journalId)) {
            finish();
        } else {
            // initViews must run before loadComments, because the response callback calls
            // adapter.setDatas and adapter.setLoading. The dialog that loadComments shows was
            // created above.
            initViews();
            loadComments();
            bindListeners();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.bt_back);
        sendButton = (TextView) findViewById(R.id.bt_send);
        commentInput = (EditText) findViewById(R.id.comment_message);
        commentList = (WrapRecyclerView) findViewById(R.id.list_comments);
        commentList.setLayoutManager(new LinearLayoutManager(activity));
        commentList.setItemAnimator(new CommentItemAnimator());
        commentList.setHasFixedSize(true);
        adapter = new CommentListAdapter(activity);
        // loadMoreListener and itemCheckedListener are instance field initializers, so they are
        // already assigned when the activity object is constructed and are non-null here.
        adapter.setOnLoadMoreListener(loadMoreListener);
        adapter.setOnItemCheckedListener(itemCheckedListener);
        commentList.setAdapter(adapter);
    }

    private void bindListeners() {
        // Both buttons share one listener, which tells them apart by view id.
        backButton.setOnClickListener(backSendClickListener);
        sendButton.setOnClickListener(backSendClickListener);
    }

    // 保存id，以便销毁后重建
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key "id" must match the one onCreate reads from savedInstanceState.
        outState.putString("id", journalId);
        super.onSaveInstanceState(outState);
    }

    // 加载评论列表
    private void loadComments() {
        // When offline, only a toast is shown. The dialog is not shown, and the adapter's loading
        // state is left as it was.
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
            }
        } else {
            loadingDialog.show();
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String temp_url = ApiUrls.COMMENT_LIST;

            // Luid is appended only for a logged-in user with a non-empty uid. Listing comments
            // does not require login.
            if (SuperPowerApplication.currentUser != null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
                temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            }
            // The first call sends last_id=0; the page size is fixed at 10 by the next line.
            temp_url = temp_url + "&last_id=" + UrlUtils.encodeParams(TextUtils.isEmpty(lastId) ? "-1" : lastId);
            temp_url = temp_url + "&limit=" + UrlUtils.encodeParams("10");
            temp_url += "&module=" + UrlUtils.encodeParams("journalContent");
            // Appended before the sign step, so these values are covered by the signature like
            // every other parameter.
            temp_url += UrlUtils.getSensorData(activity);

            if (!TextUtils.isEmpty(journalId)) {
                temp_url += "&id=" + UrlUtils.encodeParams(journalId);
            }

            try {
                // The signature is computed over the whole URL built so far and appended last. Any
                // new parameter must be appended above this line to be included in it.
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e1) {
                loadingDialog.dismiss();
                e1.printStackTrace();
            }

            asyncHttp.get(temp_url, new TextResponseHandler() {

                @Override
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);
                    try {
                        if (arg0 != null && arg0.length() > 0) {
                            JSONObject json = new JSONObject(arg0);
                            // A flag other than 1 shows the server's msg and finishes the
                            // activity. A response that is null or empty only dismisses the
                            // dialog.
                            if (1 == json.optInt("flag")) {
                                JSONArray arr = json.optJSONArray("list");
                                // A missing or empty list only clears the dialog and the adapter's
                                // loading state; the shown list is kept.
                                if (arr != null && arr.length() > 0) {
                                    List<CommentDataInfo> list = new ArrayList<>();
                                    JSONObject comment;
                                    for (int i = 0; i < arr.length(); i++) {
                                        comment = arr.optJSONObject(i);
                                        // Entries that are not JSON objects are skipped, so the
                                        // parsed page can be shorter than arr.length().
                                        if (comment != null) {
                                            CommentDataInfo info = new CommentDataInfo();
                                            info.setId(comment.optString("id"));
                                            info.setUid(comment.optString("uid"));
                                            info.setTo_uid(comment.optString("to_uid"));
                                            info.setContent(comment.optString("content"));
                                            info.setMid(comment.optString("mid"));
                                            info.setCreat_time(comment.optString("create_time"));
                                            JSONObject from_obj = comment.optJSONObject("from_user");
                                            // from_user is attached only when present and
                                            // non-empty; otherwise the comment is left without
                                            // one, and replying to it later does nothing.
                                            if (from_obj != null && from_obj.length() > 0) {
                                                CurrentUser from_user = new CurrentUser();
                                                from_user.setuId(from_obj.optString("id"));
                                                from_user.setUsername(from_obj.optString("username"));
                                                from_user.setHead_pic(from_obj.optString("head_pic"));
                                                from_user.setHx_username(from_obj.optString("hx_username"));
                                                info.setFrom_user(from_user);
                                            }
                                            JSONObject to_obj = comment.optJSONObject("to_user");
                                            if (to_obj != null && to_obj.length() > 0) {
                                                CurrentUser to_user = new CurrentUser();
                                                to_user.setuId(to_obj.optString("id"));
                                                to_user.setUsername(to_obj.optString("username"));
                                                to_user.setHead_pic(to_obj.optString("head_pic"));
                                                to_user.setHx_username(to_obj.optString("hx_username"));
                                                info.setTo_user(to_user);
                                            }
                                            // A missing can_del counts as false. The value is
                                            // later handed to the menu popup when the comment is
                                            // tapped.
                                            info.setCan_del(comment.optBoolean("can_del", false));
                                            list.add(info);
                                        }
                                    }
                                    // The first page, or any page that arrives while the list is
                                    // empty, replaces the list. Later pages are appended. For
                                    // example, a first page of 10 comments gives 10 rows, and the
                                    // next page of 4 gives 14.
                                    if (comments == null || comments.size() == 0) {
                                        comments = list;
                                    } else {
                                        comments.addAll(list);
                                    }
                                    // The cursor and have_next are only updated when the page
                                    // holds at least one item. An empty page only clears the
                                    // dialog and loading state and leaves both values as they were.
                                    haveNext = json.optBoolean("have_next");
                                    lastId = json.optString("last_id");
                                    loadingDialog.dismiss();
                                    // The whole accumulated list is passed to the adapter each
                                    // time, not just the new page.
                                    adapter.setDatas(comments, haveNext);
                                    adapter.setLoading(false);
                                } else {
                                    loadingDialog.dismiss();
                                    adapter.setLoading(false);
                                }
                            } else {
                                ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                                activity.finish();
                            }
                        } else {
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    loadingDialog.dismiss();
                    adapter.setLoading(false);
                }
            });
        }
    }

    // 点击返回和发送按钮
    View.OnClickListener backSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    // Same result as the hardware back key when no reply is pending: code 14 with
                    // comment_num only if a post succeeded, otherwise a plain finish.
                    if (commentAdded) {
                        Intent data = new Intent();
                        data.putExtra("comment_num", commentCount);
                        activity.setResult(14, data);
                        finish();
                    } else {
                        finish();
                    }

                    break;
                case R.id.bt_send:
                    sendComment();
                    break;
            }
        }
    };

    // 发送评论
    private void sendComment() {
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
            }
        } else {
            // Input that is empty or only whitespace is rejected before any request; the trimmed
            // text is what gets sent.
            if (commentInput == null || "".equals(commentInput.getText().toString().trim())) {
                if (activity != null) {
                    ToastUtils.makeText(activity, "请输入评论内容！", Toast.LENGTH_LONG).show();
                }
            } else {
                // The dialog is shown before the login check. The not-logged-in branch below
                // dismisses it again.
                loadingDialog.show();
                AsyncHttpClient asyncHttp = new AsyncHttpClient();
                String temp_url = ApiUrls.COMMENT_ADD;
                RequestParams params = new RequestParams();
                // Posting needs a logged-in user with a non-empty uid. accesskey is added only
                // when present.
                if (SuperPowerApplication.currentUser != null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
                    temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
                    if (!TextUtils.isEmpty(SuperPowerApplication.currentUser.getAccesskey())) {
                        temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
                    }
                    // to_uid turns the post into a reply; it is set only after the menu's reply
                    // button was used.
                    if (!"".equals(replyToUid) && replyToUid != null) {
                        temp_url += "&to_uid=" + UrlUtils.encodeParams(replyToUid);
                    }
                    temp_url += "&content=" + UrlUtils.encodeParams(commentInput.getText().toString().trim());
                    temp_url += "&module=" + UrlUtils.encodeParams("journalContent");
                    temp_url += "&id=" + UrlUtils.encodeParams(journalId);
                    try {
                        temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
                    } catch (UnsupportedEncodingException e1) {
                        loadingDialog.dismiss();
                        e1.printStackTrace();
                    }
                    asyncHttp.get(temp_url, new TextResponseHandler() {
                        @Override
                        public void onSuccess(String arg0) {
                            super.onSuccess(arg0);
                            try {
                                if (arg0 != null && arg0.length() > 0) {
                                    JSONObject json = new JSONObject(arg0);
                                    if (1 == json.optInt("flag")) {
                                        // The server returns the created comment, which is parsed
                                        // field by field like a list entry.
                                        JSONObject comment_obj = json.optJSONObject("comment");
                                        if (comment_obj != null && comment_obj.length() > 0) {
                                            CommentDataInfo info = new CommentDataInfo();
                                            info.setId(comment_obj.optString("id"));
                                            info.setUid(comment_obj.optString("uid"));
                                            info.setTo_uid(comment_obj.optString("to_uid"));
                                            info.setContent(comment_obj.optString("content"));
                                            info.setMid(comment_obj.optString("mid"));
                                            info.setCreat_time(comment_obj.optString("create_time"));
                                            JSONObject from_obj = comment_obj.optJSONObject("from_user");
                                            if (from_obj != null && from_obj.length() > 0) {
                                                CurrentUser from_user = new CurrentUser();
                                                from_user.setuId(from_obj.optString("id"));
                                                from_user.setUsername(from_obj.optString("username"));
                                                from_user.setHead_pic(from_obj.optString("head_pic"));
                                                from_user.setHx_username(from_obj.optString("hx_username"));
                                                info.setFrom_user(from_user);
                                            }
                                            JSONObject to_obj = comment_obj.optJSONObject("to_user");
                                            if (to_obj != null && to_obj.length() > 0) {
                                                CurrentUser to_user = new CurrentUser();
                                                to_user.setuId(to_obj.optString("id"));
                                                to_user.setUsername(to_obj.optString("username"));
                                                to_user.setHead_pic(to_obj.optString("head_pic"));
                                                to_user.setHx_username(to_obj.optString("hx_username"));
                                                info.setTo_user(to_user);
                                            }
                                            info.setCan_del(comment_obj.optBoolean("can_del", false));
                                            if (comments == null) {
                                                comments = new ArrayList<>();
                                            }
                                            // The new comment is inserted at index 0, so it shows
                                            // at the top. haveNext and lastId are left alone
                                            // because they track server paging, not this local
                                            // insert.
                                            comments.add(0, info);
                                            adapter.setDatas(comments, haveNext);
                                            adapter.setLoading(false);
                                            // Input, hint and reply target are cleared, so the
                                            // next send is a plain comment unless reply is chosen
                                            // again.
                                            commentInput.setText("");
                                            commentInput.setHint("");
                                            replyToUid = "";
                                            replyToName = "";
                                            // 关闭键盘
                                            hideKeyboard();
                                            commentCount++;
                                            commentAdded = true;
                                        }

                                        // Posted whenever flag is 1, even if the response carried
                                        // no comment object to insert.
                                        EventBus.getDefault().post(new ViewTag(117));
                                    }
                                    loadingDialog.dismiss();
                                    // The server's msg is toasted whether or not the post
                                    // succeeded.
                                    ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    loadingDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                loadingDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // On failure only the dialog is dismissed. The typed text and reply
                            // target stay, so the user can send again.
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                    ToastUtils.makeText(activity, "您还没有登录哦~", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    // 选中评论监听事件
    CommentListAdapter.ItemCheckedListener itemCheckedListener = new CommentListAdapter.ItemCheckedListener() {
        @Override
        public void onItemCheched(CommentDataInfo data) {
            // Caches the author, id and content, because the menu buttons act on these fields
            // after the popup closes.
            selectedComment = data;
            if (selectedComment != null) {
                replyUser = selectedComment.getFrom_user();
                selectedCommentId = selectedComment.getId();
                selectedCommentContent = selectedComment.getContent();
                // A new popup is built on every tap, passing the comment's can_del value.
                commentMenu = new CommentTypePopup(activity, commentMenuClickListener, selectedComment.isCan_del());
                commentMenu.showAtLocation((View) activity.findViewById(R.id.bt_it_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };

    // 点击评论操作菜单按钮
    View.OnClickListener commentMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancel drops any reply in progress, clearing the text, the hint and all three
                // reply fields.
                case R.id.btn_cancel:
                    commentMenu.dismiss();
                    commentInput.setText("");
                    commentInput.setHint("");
                    replyUser = null;
                    replyToUid = "";
                    replyToName = "";
                    break;
                case R.id.btn_comment:
                    commentMenu.dismiss();
                    // Reply does nothing when the comment had no from_user. Otherwise it clears
                    // the text and shows "@name" as the hint until the next send or cancel.
                    if (replyUser != null) {
                        replyToUid = replyUser.getuId();
                        replyToName = replyUser.getUsername();
                        commentInput.setText("");
                        commentInput.setHint("@" + replyToName);
                    }
                    break;
                case R.id.btn_report:
                    commentMenu.dismiss();
                    // The report request reads the reported author's id from replyToUid, so it is
                    // set here before reportComment runs and restored once the request is built.
                    String previousReplyToUid = replyToUid;
                    replyToUid = replyUser != null ? replyUser.getuId() : "";
                    reportComment();
                    replyToUid = previousReplyToUid;
                    break;
                case R.id.btn_delete:
                    commentMenu.dismiss();
                    if (NetworkUtils.dataConnected(activity)) {
                        // deleteComment reads currentUser's uid and accesskey directly, so it is
                        // only reached after this check.
                        if (SuperPowerApplication.currentUser == null) {
                            ToastUtils.makeText(activity, "您还没有登录哦~", Toast.LENGTH_LONG).show();
                        } else {
                            deleteComment();
                        }
                    } else {
                        ToastUtils.showShortToast(activity, R.string.no_network);
                    }
                    break;
            }
        }
    };

    // 删除评论
    private void deleteComment() {
        // Precondition: currentUser is non-null, which the menu's delete branch checks first. The
        // id sent is the selected comment's id, not the journal's.
        loadingDialog.show();
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.COMMENT_DELETE;
        RequestParams params = new RequestParams();
        temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
        temp_url += "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
        temp_url += "&module=" + UrlUtils.encodeParams("journalContent");
        if (!TextUtils.isEmpty(selectedCommentId)) {
            temp_url += "&id=" + UrlUtils.encodeParams(selectedCommentId);
        }
        try {
            temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException e1) {
            loadingDialog.dismiss();
            e1.printStackTrace();
        }
        asyncHttp.get(temp_url, new TextResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    if (arg0 != null && arg0.length() > 0) {
                        JSONObject json = new JSONObject(arg0);
                        // On success the selected comment is removed, the list is redrawn and
                        // ViewTag(1117) is posted. The server's msg is toasted in every parsed
                        // case.
                        if (1 == json.optInt("flag")) {
                            // 删除成功后页面刷新
                            comments.remove(selectedComment);
                            adapter.setDatas(comments, haveNext);
                            adapter.setLoading(false);
                            EventBus.getDefault().post(new ViewTag(1117));
                        }
                        loadingDialog.dismiss();
                        ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loadingDialog.dismiss();
            }
        });
    }

    // 关闭键盘
    private void hideKeyboard() {
        // The keyboard is hidden and focus is cleared only when the input method is active for the
        // comment field.
        if (inputMethodManager.isActive(commentInput)) {
            inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
            commentInput.clearFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. The first press while replying cancels the reply;
        // a press with no reply pending leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 若回复评论中途点击返回则为取消回复操作
            if (!TextUtils.isEmpty(replyToUid) || !TextUtils.isEmpty(replyToName)) {
                commentInput.setText("");
                commentInput.setHint("");
                replyUser = null;
                replyToUid = "";
                replyToName = "";
            } else {
                // Result code 14 and comment_num are returned only if a post succeeded; otherwise
                // the screen finishes without setting a result.
                if (commentAdded) {
                    Intent data = new Intent();
                    data.putExtra("comment_num", commentCount);
                    activity.setResult(14, data);
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 加载更多监听事件
    LoadMoreAdapter2.LoadMoreListener loadMoreListener = new LoadMoreAdapter2.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // A page is requested only while the last non-empty page reported have_next. Otherwise
            // the adapter is told that loading has finished. When offline, only a toast is shown.
            if (NetworkUtils.dataConnected(activity)) {
                if (haveNext) {
                    loadComments();
                } else {
                    adapter.setLoading(false);
                }
            } else {
                ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 举报评论
    private void reportComment() {
        // Needs a non-null currentUser, but unlike sendComment it does not check the uid or send
        // an accesskey.
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
            }
        } else if (SuperPowerApplication.currentUser == null) {
            if (activity != null) {
                ToastUtils.makeText(activity, "您还没有登录哦~", Toast.LENGTH_LONG).show();
            }
        } else {
            loadingDialog.show();

            AsyncHttpClient asyncHttp = new AsyncHttpClient();

            String temp_url = ApiUrls.COMMENT_REPORT;
            RequestParams params = new RequestParams();
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
            // uid carries the reported author's id, read from replyToUid, and is omitted when that
            // is empty.
            if (!"".equals(replyToUid) && replyToUid != null) {
                temp_url += "&uid=" + UrlUtils.encodeParams(replyToUid);
            }
            // The reported comment's content and id come from the fields cached when it was
            // tapped.
            if (!TextUtils.isEmpty(selectedCommentContent)) {
                temp_url += "&comment_cont=" + UrlUtils.encodeParams(selectedCommentContent);
            }
            temp_url += "&module=" + UrlUtils.encodeParams("journalContent");
            if (!TextUtils.isEmpty(selectedCommentId)) {
                temp_url += "&comment_id=" + UrlUtils.encodeParams(selectedCommentId);
            }
            try {
                // The signature is computed over the URL so far and appended last, as in the other
                // requests.
                temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
            } catch (UnsupportedEncodingException e1) {
                loadingDialog.dismiss();
                e1.printStackTrace();
            }

            asyncHttp.get(temp_url, new TextResponseHandler() {

                @Override
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);

                    try {
                        if (arg0 != null && arg0.length() > 0) {
                            JSONObject json = new JSONObject(arg0);

                            if (1 == json.optInt("flag")) {

                            }
                            loadingDialog.dismiss();
                            // The server's msg is toasted for any parsed response; a response that
                            // is null or empty only dismisses the dialog.
                            ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
