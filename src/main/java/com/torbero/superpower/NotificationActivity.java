/*
 * Shows a group's notices in a paged RecyclerView, with an optional pinned notice in a header row.
 * onCreate builds the views, registers for EventBus events and starts the first load.
 * loadNotifications sends a signed GET that uses lastId as the paging cursor and DEFAULT_PAGE_SIZE
 * as the limit; its callback adds the header on the first page, moves lastId and hasNext forward,
 * then passes the page to parseNotifications. Scrolling to the end fires loadMoreListener, which
 * fetches the next page only while hasNext is true. Notices added, edited or deleted on other
 * screens come back through onActivityResult and onEventMainThread, which patch the shared
 * notifications list and the header in place.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Notification;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommentItemAnimator;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadMoreAdapter2;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.NotificationAdapter;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ApiUrls;
import unnamed.ViewTag;

/**
 * 公告列表页
 */
public class NotificationActivity extends BaseActivity {
    public static final int LARGE_PAGE_SIZE = 20;
    protected static final int REQUEST_CODE_ADD = 10; //添加事件请求，requestCode
    /**
     * Sent as limit on every request, and also the size below which a deletion triggers a refill
     * from the server.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Copy of the server's have_next from the latest page; it gates further loads and is passed to
     * the adapter with the data.
     */
    protected boolean hasNext;
    /**
     * Set once the last-page toast has appeared, so scrolling to the end again does not repeat it.
     */
    protected boolean isLastPage;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private ArrayList<Notification> notifications;
    /**
     * Paging cursor sent as last_id. The value "0" means no page has arrived yet, and the response
     * handler relies on it to recognise the first page.
     */
    private String lastId = "0";
    private View addButton;
    private boolean loadingMore = false;
    private TextView topContentView;
    private TextView topTitleView;
    /**
     * Pinned notice shown in the header; while null, a header click opens the add screen instead
     * of the detail screen.
     */
    private Notification topNotification;
    /**
     * Created only by addTopHeader; showTopNotification and the edit and result handlers write
     * into its text views.
     */
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        activity = this;

        // Views must exist before listeners are attached to addButton and before initData sets its
        // visibility.
        initViews();
        setListeners();
        initData();
    }

    private void setListeners() {
        // Registration is paired with the unregister in onDestroy; events arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new notice comes back through onActivityResult under REQUEST_CODE_ADD.
                startActivityForResult(new Intent(activity, AddNotificationActivity.class), REQUEST_CODE_ADD);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        recyclerView = (RecyclerView) findViewById(R.id.list_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new CommentItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new NotificationAdapter(activity);
        adapter.setOnLoadMoreListener(loadMoreListener);
        addButton = findViewById(R.id.tv_add_notice);
    }

    private void initData() {
        if (notifications == null) {
            notifications = new ArrayList<>();
        }

        // Only a group owner gets the add button; the same owner check later decides whether an
        // empty pinned header is shown.
        if (SuperPowerApplication.currentUser.getGroup() != null
                && SuperPowerApplication.currentUser.getGroup().isIs_owner()) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        // The adapter is attached only in the first page's success callback, so without a network
        // the list stays empty.
        if (NetworkUtils.dataConnected(activity)) {
            loadNotifications(true);
        } else {
            ToastUtils.showShortToast(activity, R.string.no_network);
        }
    }

    private void loadNotifications(final boolean isRefresh) {
        if (SuperPowerApplication.currentUser == null) {
            ToastUtils.makeText(this, "请重新登录！", Toast.LENGTH_LONG).show();
        } else {
            loadingDialog.show();

            // A refresh starts a new list and puts the cursor back to "0", so the response is
            // handled as the first page.
            if (isRefresh) {
                resetList();
            }
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String url = ApiUrls.NOTIFICATION_LIST + UrlUtils.getSensorData(activity);
            try {
                if (SuperPowerApplication.currentUser.getGroup() != null) {
                    params.put("group", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
                }
                params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                // A cursor left empty by a response without last_id is sent as "-1" rather than as
                // an empty value.
                params.put("last_id", UrlUtils.encodeParams(TextUtils.isEmpty(lastId)?"-1":lastId));
                params.put("limit", UrlUtils.encodeParams("" + DEFAULT_PAGE_SIZE));
                // The sign is computed over the URL joined by "&" to the string form of the params
                // added so far, so it has to be put last.
                params.put("sign", UrlUtils.encodeParams(UrlUtils.processEncodeUrl(url + "&" + params)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpClient.get(url, params, new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // A flag of 1 means success; any other value only shows the server's
                            // msg, leaving list and cursor unchanged.
                            if (1 == resultJson.optInt("flag")) {
                                // When is_top is "1", the first item of the list is the pinned
                                // notice.
                                boolean isTop = resultJson.optString("is_top").equals("1");
                                if (lastId.equals("0")) { //第一页加载，再显示 置顶信息
                                    if (isTop || SuperPowerApplication.currentUser!=null
                                            && SuperPowerApplication.currentUser.getGroup() != null
                                            && SuperPowerApplication.currentUser.getGroup().isIs_owner()) {
                                        addTopHeader();
                                    }
                                    // Because this runs only while the cursor is still "0", later
                                    // pages never add a second header or reattach the adapter.
                                    recyclerView.setAdapter(adapter);
                                }
                                // The cursor moves only after the first-page check above, which
                                // depends on its old value.
                                lastId = resultJson.optString("last_id");
                                hasNext = resultJson.optBoolean("have_next");
                                parseNotifications(resultJson.getJSONArray("list"),isTop);
                            } else {
                                ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    // On failure only the dialog is dismissed; the cursor stays, so the next load
                    // asks for the same page again.
                    loadingDialog.dismiss();
                }
            });
        }
    }

    private void addTopHeader() {
        headerView = View.inflate(activity,R.layout.view_notification_list_header,null);
        adapter.addHeaderView(headerView);
        topContentView = (TextView) headerView.findViewById(R.id.tv_notification_content);
        topTitleView = (TextView) headerView.findViewById(R.id.tv_notification_title);
        headerView.setOnClickListener(headerClickListener);
    }

    private void resetList() {
        notifications = new ArrayList<>();
        lastId = "0";
    }

    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // With no pinned notice the header acts as a prompt: the add screen opens with is_top
            // set, and the result returns through onActivityResult.
            if (topNotification == null) {
                intent.setClass(activity, AddNotificationActivity.class);
                intent.putExtra("is_top",true);
                startActivityForResult(intent,REQUEST_CODE_ADD);
            }else {
                intent.setClass(activity, NotificationDetailActivity.class);
                intent.putExtra("notification", topNotification);
                intent.putExtra("is_top", true);
                startActivity(intent);
            }
        }
    };

    LoadMoreAdapter2.LoadMoreListener loadMoreListener = new LoadMoreAdapter2.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (NetworkUtils.dataConnected(activity)) {
                // Each load-more request advances from the current lastId; with no next page, the
                // toast is shown once and isLastPage then stays true.
                if (hasNext) {
                    setLoadingMore();
                    loadNotifications(false);
                } else {
                    if(!isLastPage) {
                        ToastUtils.showShortToast(activity, R.string.is_the_last_page);
                        resetLoadingMore();
                        isLastPage = true;
                    }
                }
            } else {
                // Clears the adapter's loading state, since no request is sent to do that through
                // parseNotifications.
                adapter.setLoading(false);
                ToastUtils.showShortToast(activity, R.string.no_network);
                resetLoadingMore();
            }

        }
    };

    private void resetLoadingMore() {
        if (loadingMore) {
            loadingMore = false;
        }
    }

    private void setLoadingMore() {
        if (!loadingMore) {
            loadingMore = true;
        }
    }

    /**
     * Turns one page of list JSON into Notification objects and appends them to the shared list.
     * When isTop is true, item 0 goes to the header instead of the list. Items without a
     * create_user object are dropped, a pinned one included. Example: isTop true and 10 items that
     * all have creators gives 1 header notice and 9 appended rows.
     */
    protected void parseNotifications(JSONArray jsonArray, boolean isTop) {
        ArrayList<Notification> currNotifications = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject noticeJson = jsonArray.optJSONObject(i);
            Notification notification = new Notification();
            notification.setId(noticeJson.optString("id"));
            notification.setTitle(noticeJson.optString("title"));
            notification.setContent(noticeJson.optString("content"));
            notification.setPic(noticeJson.optString("pic"));
            notification.setCreate_time(noticeJson.optString("create_time"));
            notification.setGroup(noticeJson.optString("group"));
            notification.setIs_top(noticeJson.optString("is_top"));
            notification.setUpdate_time(noticeJson.optString("update_time"));

            JSONObject userJson = noticeJson.optJSONObject("create_user");
            if (userJson != null) {
                CurrentUser currentUser = new CurrentUser();
                currentUser.setuId(userJson.optString("id"));
                currentUser.setUsername(userJson.optString("username"));
                currentUser.setHead_pic(userJson.optString("head_pic"));
                currentUser.setHx_username(userJson.optString("hx_username"));
                currentUser.setAlias_name(userJson.optString("alias_name"));
                notification.setCreate_user(currentUser);
                if (isTop && i==0) {
                    showTopNotification(notification);
                }else {
                    currNotifications.add(notification);
                }
            }
        }
        notifications.addAll(currNotifications);
        // The whole accumulated list is handed over, not just this page, together with hasNext.
        adapter.setDatas(notifications,hasNext);
        adapter.setLoading(false);
    }

    /**
     * Needs the header views from addTopHeader, which the first-page callback creates whenever
     * is_top is "1".
     */
    private void showTopNotification(Notification notification) {
        topNotification = notification;
        headerView.setVisibility(View.VISIBLE);

        topContentView.setText(notification.getContent());
        topTitleView.setText(notification.getTitle());

        adapter.notifyDataSetChanged();
    }


    /**
     * Called on the main thread for EventBus ViewTag posts; tag 108 is posted by the detail screen
     * after a delete, and carries the deleted Notification.
     */
    public void onEventMainThread(ViewTag event) {
        if(event.tag== 107){ //公告编辑成功
            Notification notification = (Notification) event.data;
            if (notification.getIs_top().equals("1")) {
                topNotification = notification;
                topContentView.setText(notification.getContent());
                topTitleView.setText(notification.getTitle());
            } else {
                // An edited regular notice is taken out at its getIndex position and put back at
                // the top.
                notifications.remove(notification.getIndex());
                notifications.add(0, notification);
            }

            adapter.setDatas(notifications, hasNext);
            adapter.setLoading(false);
        }else if (event.tag == 108) { //公告删除成功
            Notification notification = (Notification) event.data;
            if (notification.getIs_top().equals("1")) {
                // With the pinned notice gone, the header returns to its prompt text and a click
                // opens the add screen again.
                topNotification = null;
                topContentView.setText("对社团成员说点什么吧");
                topTitleView.setText("");
            } else {
                notifications.remove(notification.getIndex());
                adapter.setDatas(notifications,hasNext);
                adapter.setLoading(false);
                // The deleted item was the paging cursor, so the cursor is taken from the last item
                // still in the list, if any, before the next page is fetched.
                if (notification.getId().equals(lastId)) {
                    if (!notifications.isEmpty()) {
                        lastId = notifications.get(notifications.size() - 1).getId();
                    }
                    if (hasNext) {
                        loadNotifications(false);
                    }
                }else if (notifications.size() < DEFAULT_PAGE_SIZE && hasNext) {
                    loadNotifications(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so no event reaches views that are being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_ADD == requestCode && resultCode == Activity.RESULT_OK) {
            Notification notification = (Notification) data.getSerializableExtra("notification");
            if (notification == null) {
                return;
            }

            // A new pinned notice only replaces the header text; a regular one is put first, and
            // lastId stays because the cursor tracks the tail of the list.
            if (notification.getIs_top().equals("1")) {
                topNotification = notification;
                topContentView.setText(notification.getContent());
                topTitleView.setText(notification.getTitle());
            } else {
                notifications.add(0, notification);
            }

            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
