/*
 * Shows one notice's title, body and author with time, and lets a group owner edit or delete it.
 * The notice comes from the launching Intent or from saved state, either as a serialized
 * Notification or only as an id; with only an id, loadDetail fetches it over a signed GET and
 * bindNotification fills the fields before showNotification renders them. A confirmed delete sends
 * a signed request and, on success, posts ViewTag 108 with the notice on EventBus so the list
 * screen can drop it, then closes. A successful edit also closes this screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Notification;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ApiUrls;
import unnamed.ViewTag;

public class NotificationDetailActivity extends BaseActivity {
    /**
     * Request code for the edit screen; onActivityResult closes this screen when that screen
     * returns RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT = 0;
    private Activity activity;
    private TextView titleView;
    private TextView pageTitleView;
    private TextView contentView;
    private TextView deleteButton;
    private Notification notification;
    private LoadingDialog loadingDialog;
    private TextView authorTimeView;
    /**
     * Shared by the delete, back and edit views, and dispatches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete:
                    confirmDelete();
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_edit:
                    Intent intent = new Intent(activity, AddNotificationActivity.class);
                    // The current notice is passed along so the add screen opens on it for
                    // editing.
                    intent.putExtra("notification",notification);
                    startActivityForResult(intent, REQUEST_CODE_EDIT);
                    break;
            }
        }
    };
    private TextView editButton;
    /**
     * Id used to fetch the notice when no Notification object was handed over.
     */
    private String notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        activity = this;
        // initViews must run before loadFromIntent, because showNotification writes into the text
        // views right away.
        initViews();
        loadFromIntent(savedInstanceState);
        setListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("notification", notification);
        // The id is written with putSerializable and read back with getString, which works because
        // a String is Serializable.
        outState.putSerializable("id", notificationId);
        super.onSaveInstanceState(outState);
    }

    private void loadFromIntent(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            notification = (Notification) getIntent().getSerializableExtra("notification");
            notificationId = getIntent().getStringExtra("id");
        }else {
            notification = (Notification) savedInstanceState.getSerializable("notification");
            notificationId = savedInstanceState.getString("id");
        }

       // A passed Notification takes precedence over the id; with neither, there is nothing to
       // show and the screen closes.
       if(notification != null){
           showNotification();
       } else if (TextUtils.isEmpty(notificationId)) {
           finish();
       }else {
           loadDetail();
       }
    }

    private void loadDetail() {
        // Without a network the notice cannot be loaded at all, so the screen closes.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            finish();
            return;
        }
        loadingDialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.NOTIFICATION_DETAIL);
        try {
            // The URL is built as one string, id then sensor data then a sign over everything
            // before it, so the sign must be appended last.
            sb.append("&id=").append(UrlUtils.encodeParams(notificationId));
            sb.append(UrlUtils.getSensorData(activity));
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(UrlUtils.encodeParams(sign));

            httpClient.get(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // A flag of 1 means success; otherwise the server's msg is shown and
                            // the screen closes.
                            if (1 == resultJson.optInt("flag")) {
                                bindNotification(resultJson);
                            } else {
                                ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0) {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reads the notice fields from the top level of the response, the same keys the list screen
     * reads for each item, and reuses the existing Notification if one is present.
     */
    private void bindNotification(JSONObject noticeJson) {
        if(notification == null){
            notification = new Notification();
        }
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
        }

        showNotification();
    }

    private void showNotification() {
        if (notification != null) {
            titleView.setText(notification.getTitle());
            contentView.setText(notification.getContent());
            pageTitleView.setText(notification.getTitle());

            String text = notification.getUpdate_time();
            // Prefixes the creator's username when known, giving "<username> <update_time>";
            // without a creator, only the time is shown.
            if (notification.getCreate_user() != null) {
                text = notification.getCreate_user().getUsername() + " " + text;
            }
            authorTimeView.setText(text);
        }
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        titleView = (TextView) findViewById(R.id.tv_notification_title);
        pageTitleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_notification_content);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        authorTimeView = (TextView) findViewById(R.id.tv_name_and_time);
        editButton = (TextView) findViewById(R.id.tv_edit);
        View lineView = findViewById(R.id.v_line2);

        // Edit, delete and their separator are made visible only for a group owner; otherwise they
        // keep their layout visibility.
        if (SuperPowerApplication.currentUser!=null
                && SuperPowerApplication.currentUser.getGroup() != null
                && SuperPowerApplication.currentUser.getGroup().isIs_owner()) {
            lineView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        deleteButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
    }

    /**
     * Deletion runs only after the user confirms in the dialog.
     */
    private void confirmDelete() {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("你确定要删除此公告吗？");
        dialog.setCancelBtnText("取消");
        dialog.setConfrimBtnText("确定");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                deleteNotification();
            }
        });
        dialog.show();
    }

    private void deleteNotification() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }

        try {
            loadingDialog.show();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.NOTIFICATION_DELETE);
            // Unlike loadDetail, no sensor data is appended here; the sign covers the base URL
            // plus the id.
            sb.append("&id=").append(UrlUtils.encodeParams(notification.getId()));
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(UrlUtils.encodeParams(sign));

            httpClient.get(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String reuslt) {
                    loadingDialog.dismiss();

                    if (!TextUtils.isEmpty(reuslt)) {
                        try {
                            JSONObject resultJson = new JSONObject(reuslt);
                            if (1 == resultJson.optInt("flag")) {
                                // 通知列表页：公告已删除
                                EventBus.getDefault().post(new ViewTag(108,notification));
                                finish();
                            }
                            // The server's msg is shown whether or not the delete succeeded.
                            ToastUtils.showShortToast(activity, resultJson.optString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0) {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            loadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful edit, the shown notice is not refreshed; the screen simply closes.
        if (REQUEST_CODE_EDIT == requestCode  && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
