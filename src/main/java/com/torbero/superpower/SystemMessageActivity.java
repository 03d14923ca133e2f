/*
 * Lists the signed-in user's system messages page by page, lets the user clear them all after a
 * confirmation screen, and opens a target screen when a message is checked. onCreate shows the
 * loading dialog and calls loadMessages. That method builds a signed GET URL from the user id, the
 * lastId cursor, a limit and a message type, then parses each item into SysMsgDataInfo with
 * optional nested storage, sender, daily, journal and content objects. Parsed pages are appended
 * to messages, and the adapter's load-more repeats the call with the new cursor. Clearing runs
 * from text_empty to PromptDialogActivity, then onActivityResult and clearMessages, which switches
 * to the empty view on success.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Daily;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Material;
import com.torbero.sp.entity.SysMsgDataInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityMessageAdapter;
import unnamed.ApiUrls;
import unnamed.CommentItemAnimator;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadMoreAdapter2;
import unnamed.LoadingDialog;
import unnamed.LoginDialogHelper;
import unnamed.NetworkUtils;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class SystemMessageActivity extends BaseActivity implements ActivityMessageAdapter.OnCheckListener {
    private Activity context;
    private RecyclerView messageList;
    private LinearLayout emptyView;
    private ActivityMessageAdapter messageAdapter;
    private List<SysMsgDataInfo> messages;
    private LoadingDialog loadingDialog;
    /**
     * hasMessages decides whether the clear action asks for confirmation. A non-empty page sets it
     * to true, and showEmptyState sets it to false.
     */
    private boolean hasMessages = false, hasNextPage = false;
    /**
     * Paging cursor sent as last_id. It is replaced only when a response carries a non-empty list.
     */
    private String lastId = "0";
    /**
     * Request code for the confirmation screen; onActivityResult compares the returned code
     * against this field.
     */
    private int requestCode = 11111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        context = this;
        loadingDialog = new LoadingDialog(context, R.style.loading_dialog);
        initViews();
        // The dialog is shown before the first load, and each response path in loadMessages
        // dismisses it.
        loadingDialog.show();
        loadMessages();
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.ll_no_content);
        messageList = (RecyclerView) findViewById(R.id.message_listView);
        messageList.setLayoutManager(new LinearLayoutManager(context));
        messageList.setItemAnimator(new CommentItemAnimator());
        messageList.setHasFixedSize(true);
        //初始化Adapter
        messageAdapter = new ActivityMessageAdapter(context);
        messageAdapter.setOnCheckListener(this);
        messageAdapter.setOnLoadMoreListener(loadMoreListener);
        messageList.setAdapter(messageAdapter);
        findViewById(R.id.text_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation screen opens only after a page with items has been shown;
                // otherwise a toast says there is nothing to clear.
                if (hasMessages) {
                    showPromptLogin();
                } else {
                    ToastUtils.makeText(context, "没有可清理的消息！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Offline, this listener clears the adapter's loading flag and shows a toast without calling
     * loadMessages. Otherwise the adapter would stay in its loading state.
     */
    LoadMoreAdapter2.LoadMoreListener loadMoreListener = new LoadMoreAdapter2.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (NetworkUtils.dataConnected(context)) {
                loadMessages();
            } else {
                messageAdapter.setLoading(false);
                ToastUtils.showShortToast(context, R.string.no_network);
            }
        }
    };

    /**
     * Two guards run before any request is built: no network connection, and no signed-in user.
     * Each one returns early without touching the adapter.
     */
    private void loadMessages() {
        if (!NetworkUtils.dataConnected(context)) {
            if (context != null) {
                ToastUtils.makeText(context, "无法连接到网络！", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // With no signed-in user, the login dialog is shown and no request is made, because the
        // Luid parameter comes from currentUser.
        if (SuperPowerApplication.currentUser == null) {
            if (context != null) {
                LoginDialogHelper.showValidateLoginDialog(context);
            }
            return;
        }
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.SYSTEM_MESSAGE_LIST_URL;
        RequestParams requestParams = new RequestParams();
        if (SuperPowerApplication.currentUser != null) {
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
        }
        // Parameters are appended in a fixed order: Luid, last_id, limit 10, msg_type 14, then the
        // sensor data.
        temp_url += "&last_id=" + UrlUtils.encodeParams(lastId);
        temp_url += "&limit=" + UrlUtils.encodeParams("10");
        temp_url += "&msg_type=" + UrlUtils.encodeParams("14");
        temp_url += UrlUtils.getSensorData(activity);
        try {
            // The sign is computed over the URL built so far. Every parameter must be appended
            // before this line, because anything added later would not be covered by it.
            temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException e1) {
            loadingDialog.dismiss();
            e1.printStackTrace();
        }
        asyncHttp.get(temp_url, new TextResponseHandler() {

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                JSONObject json = null;
                try {
                    if (arg0 != null && arg0.length() > 0) {
                        json = new JSONObject(arg0);
                        // A flag of 1 means the list can be read. Any other flag shows the
                        // server's msg, dismisses the dialog and closes this activity.
                        if (1 == json.optInt("flag")) {
                            JSONObject msg_obj = null;
                            JSONArray arr = json.optJSONArray("list");
                            // A response with no items switches to the empty state only when no
                            // earlier page was loaded.
                            if (arr != null && arr.length() > 0) {
                                List<SysMsgDataInfo> list = new ArrayList<SysMsgDataInfo>();
                                // Entries that are null or empty objects are skipped, so list can
                                // hold fewer messages than arr has elements.
                                for (int i = 0; i < arr.length(); i++) {
                                    msg_obj = arr.optJSONObject(i);
                                    if (msg_obj != null && msg_obj.length() > 0) {
                                        SysMsgDataInfo msg = new SysMsgDataInfo();
                                        msg.setMsg_type(msg_obj.optString("msg_type"));
                                        msg.setCont(msg_obj.optString("cont"));
                                        msg.setTime(msg_obj.optString("time"));
                                        msg.setIcon(msg_obj.optString("icon"));
                                        msg.setUrl(msg_obj.optString("url"));
                                        msg.setPic(msg_obj.optString("pic"));
                                        msg.setTitle(msg_obj.optString("title"));
                                        msg.setId(msg_obj.optString("id"));
                                        msg.setTo_type(msg_obj.optInt("to_type"));
                                        msg.setNewType(msg_obj.optInt("type"));
                                        msg.setQuestion_id(msg_obj.optString("question_id"));
                                        msg.setDaily_id(msg_obj.optString("daily_id"));
                                        msg.setGroup_id(msg_obj.optString("group_id"));
                                        // Each nested object below is attached only when it is
                                        // present and non-empty; otherwise the matching field of
                                        // msg is not set.
                                        JSONObject storage_obj = msg_obj.optJSONObject("storage");
                                        if (storage_obj != null && storage_obj.length() > 0) {
                                            Material storage = new Material();
                                            storage.setId(storage_obj.optString("id"));
                                            storage.setTitle(storage_obj.optString("title"));
                                            storage.setGroup(storage_obj.optString("group"));
                                            storage.setType(storage_obj.optString("type"));
                                            msg.setStorage(storage);
                                        }
                                        JSONObject from_obj = msg_obj.optJSONObject("from_user");
                                        if (from_obj != null && from_obj.length() > 0) {
                                            CurrentUser from_user = new CurrentUser();
                                            from_user.setuId(from_obj.optString("id"));
                                            from_user.setUsername(from_obj.optString("username"));
                                            from_user.setHead_pic(from_obj.optString("head_pic"));
                                            from_user.setHx_username(from_obj.optString("hx_username"));
                                            from_user.setAlias_name(from_obj.optString("alias_name"));
                                            from_user.setSignature(from_obj.optString("signature"));
                                            // The sender's group_id is wrapped in a GroupInfo that
                                            // carries only that id.
                                            GroupInfo group = new GroupInfo();
                                            group.setId(from_obj.optString("group_id"));
                                            from_user.setGroup(group);
                                            msg.setFrom_user(from_user);
                                        }
                                        JSONObject daily_obj = msg_obj.optJSONObject("daily");
                                        if (daily_obj != null && daily_obj.length() > 0) {
                                            Daily daily = new Daily();
                                            daily.setId(daily_obj.optString("id"));
                                            daily.setName(daily_obj.optString("name"));
                                            msg.setDaily(daily);
                                        }
                                        JSONObject journal_obj = msg_obj.optJSONObject("journal");
                                        if (journal_obj != null && journal_obj.length() > 0) {
                                            MagazineCover journal = new MagazineCover();
                                            journal.setId(journal_obj.optString("id"));
                                            journal.setTitle(journal_obj.optString("title"));
                                            journal.setContent_id(journal_obj.optString("content_id"));
                                            msg.setJournal(journal);
                                        }
                                        JSONObject content_obj = msg_obj.optJSONObject("content");
                                        if (content_obj != null && content_obj.length() > 0) {
                                            Content content = new Content();
                                            content.setId(content_obj.optString("id"));
                                            content.setTitle(content_obj.optString("title"));
                                            content.setAndroid_type(content_obj.optInt("android_type"));
                                            msg.setContent(content);
                                        }
                                        list.add(msg);
                                    }
                                }
                                // On the first page the new list becomes messages itself; later
                                // pages are appended to it.
                                if (messages == null || messages.size() == 0) {
                                    messages = list;
                                } else {
                                    messages.addAll(list);
                                }
                                // have_next and last_id are read only in this branch, so an empty
                                // page leaves lastId and hasNextPage unchanged.
                                hasNextPage = json.optBoolean("have_next");
                                lastId = json.optString("last_id");
                                emptyView.setVisibility(View.GONE);
                                hasMessages = true;
                                messageList.setVisibility(View.VISIBLE);
                                messageAdapter.setDatas(messages, hasNextPage);
                                // This branch and an empty page clear the adapter's loading flag.
                                messageAdapter.setLoading(false);
                                loadingDialog.dismiss();
                            } else {
                                // If no earlier messages exist, the empty view is shown. Otherwise
                                // the loaded messages stay and the adapter is told there is no
                                // next page.
                                if (messages == null || messages.size() == 0) {
                                    showEmptyState();
                                } else {
                                    messageAdapter.setDatas(messages, false);
                                }
                                messageAdapter.setLoading(false);
                                loadingDialog.dismiss();
                            }
                        } else {
                            ToastUtils.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                            context.finish();
                        }
                    } else {
                        // An empty response body is treated like having no messages and shows the
                        // empty view.
                        showEmptyState();
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                // On failure only the loading flag and the dialog are reset; messages and the
                // cursor stay as they were.
                messageAdapter.setLoading(false);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Hides the list, shows the placeholder and clears hasMessages, so a later click on text_empty
     * only shows a toast.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        hasMessages = false;
        messageList.setVisibility(View.GONE);
    }

    private void clearMessages() {
        if (!NetworkUtils.dataConnected(context)) {
            if (context != null) {
                ToastUtils.makeText(context, "无法连接到网络！", Toast.LENGTH_LONG).show();
            }
            return;
        }
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.CLEAR_SYSTEM_MESSAGE_URL;
        RequestParams requestParams = new RequestParams();
        // The clear request carries only Luid and the sensor data, with the sign computed over
        // them in the same way as in loadMessages.
        if (SuperPowerApplication.currentUser != null) {
            temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
        }
        temp_url += UrlUtils.getSensorData(activity);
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
                JSONObject json = null;
                try {
                    if (arg0 != null && arg0.length() > 0) {
                        json = new JSONObject(arg0);
                        // Only a flag of 1 switches to the empty view, but the server's msg is
                        // shown as a toast in both cases.
                        if (1 == json.optInt("flag")) {
                            showEmptyState();
                        }
                        ToastUtils.makeText(context, json.optString("msg"), Toast.LENGTH_LONG).show();
                    } else {
                        showEmptyState();
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    public void showPromptLogin() {
        Intent intent = new Intent();
        intent.setClass(context, PromptDialogActivity.class);
        intent.putExtra("prompt", "清空系统消息?");
        // Started for a result; the answer arrives in onActivityResult with this requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // clearMessages runs only when the request code matches and the confirmation screen
        // returns result code 112.
        if (requestCode == this.requestCode && resultCode == 112) {
            clearMessages();
        }
    }

    /**
     * The adapter calls this when a message is checked. A null info is ignored.
     */
    @Override
    public void onGetCheckListener(SysMsgDataInfo info) {
        if (info != null) {
            String type = info.getMsg_type();
            Intent intent = new Intent();
            // Routes by msg_type. 2 opens url in WebPageActivity, 4 and 9 pass group_id to
            // NewGroupPageActivity and GroupStructActivity, and 10 passes daily_id with type 2 to
            // ContentOrJournalDetailActivity. Any other type does nothing.
            if ("2".equals(type)) {
                intent.setClass(context, WebPageActivity.class);
                intent.putExtra("url", info.getUrl());
                context.startActivity(intent);
            } else if ("4".equals(type)) {
                intent.setClass(context, NewGroupPageActivity.class);
                intent.putExtra("group_id", info.getGroup_id());
                context.startActivity(intent);
            } else if ("9".equals(type)) {
                intent.setClass(context, GroupStructActivity.class);
                intent.putExtra("group_id", info.getGroup_id());
                context.startActivity(intent);
            } else if ("10".equals(type)) {
                intent.setClass(context, ContentOrJournalDetailActivity.class);
                intent.putExtra("id", info.getDaily_id());
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }
        }
    }
}
