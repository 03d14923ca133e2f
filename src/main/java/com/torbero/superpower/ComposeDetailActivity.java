/*
 * Shows one opinion notification: the sender's avatar, name and alias, the text, and either the
 * ignore and reply buttons or a state label. The MessageNotifiData record comes from the launching
 * intent or the saved-state bundle, and every screen action reads it. One click listener sends
 * taps to the user page, the content page, the ignore flow or PublishCompose. Ignoring goes
 * through a network check, a login check and a confirm dialog, then a signed GET request. On
 * success it posts a ViewTag on EventBus and finishes. The activity is registered on EventBus
 * between onCreate and onDestroy, so onEventMainThread can switch the buttons to the state label.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.MessageNotifiData;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTransitions;
import unnamed.ApiUrls;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;

/**
 * 意见详情
 */
public class ComposeDetailActivity extends BaseActivity{

    private TextView composeButton;
    private TextView contentView;
    private PublicIconView userIconView;
    private TextView userNameView;
    private TextView userIntroView;
    private TextView ignoreButton;
    private ImageView userDetailButton;
    private TextView composeStateView;
    private RelativeLayout composeContentLayout;
    private RelativeLayout detailContentLayout;
    private LinearLayout composeContentContainer;
    /**
     * Key used both for the intent extra and for the saved-state bundle, so a fresh launch and a
     * restore read the record from the same name.
     */
    public static final String MESSAGE_NOTIFICATION_FLAG = "message_notification_flage";
    /**
     * Shared-element name handed to the enter transition on the detail layout.
     */
    public static final String QUESTION_ELEMENT = "question_element";
    private Activity activity;
    private LoadingDialog loadingDialog ;

    /**
     * Null when the intent carried no such extra; bindData, openUserDetail, openContentDetail and
     * ignoreMessage check for null before using it.
     */
    private MessageNotifiData notifiData;
    private ImageView backButton;
    private Intent intent;

    /**
     * One listener shared by every clickable view, chosen by view id; the Intent i is only filled
     * in the reply branch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            switch (v.getId()) {
                case R.id.iv_back :
                    onBackPressed();
                    break;
                case R.id.rl_detail_content:
                // The whole detail header and the user icon share this branch.
                case R.id.iv_user_detail :
                    // 打开用户详情
                    openUserDetail();
                    break;
                case R.id.rl_compose_content:
                // 打开内容详情
                    openContentDetail();
                    break;
                case R.id.tv_igonre :
                    // 忽略意见
                    showIgnoreDialog();
                    break;
                case R.id.tv_compose :
                    // publish_compose
                    i.putExtra("message_notification_flage", notifiData);
                    i.putExtra("from_notification_flag",true);
                    i.setClass(activity,PublishCompose.class);
                    startActivity(i);
                    break;

            }
        }
    };

    @Override
    protected void onSaveInstanceState ( Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the record so onCreate can read it back from savedInstanceState after the activity
        // is recreated.
        outState.putSerializable(MESSAGE_NOTIFICATION_FLAG, notifiData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_detail);
        activity = this;
        // Registered before any data is bound, so ViewTag events posted while this screen exists
        // reach onEventMainThread; onDestroy undoes this.
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingDialog(activity);

        // A null bundle means a fresh launch, so the record comes from the intent; otherwise the
        // copy saved by onSaveInstanceState is used.
        if (savedInstanceState == null) {
            intent = activity.getIntent();
            notifiData = (MessageNotifiData) intent.getSerializableExtra(MESSAGE_NOTIFICATION_FLAG);
        } else {
            notifiData = (MessageNotifiData) savedInstanceState.getSerializable(MESSAGE_NOTIFICATION_FLAG);
        }

        // Views must be looked up before listeners are attached and data is bound, because both
        // steps dereference the view fields.
        initViews();
        setListeners();
        bindData(notifiData);
        ActivityTransitions.launchedActivityWithAnim(detailContentLayout,QUESTION_ELEMENT);
    }

    private void initViews() {
        composeContentLayout = (RelativeLayout) findViewById(R.id.rl_compose_content);
        detailContentLayout = (RelativeLayout) findViewById(R.id.rl_detail_content);
        backButton = (ImageView) findViewById(R.id.iv_back);
        userDetailButton = (ImageView) findViewById(R.id.iv_user_detail);

        userIntroView = (TextView) findViewById(R.id.user_intro);
        userIconView = (PublicIconView) findViewById(R.id.user_icon);
        userNameView = (TextView) findViewById(R.id.user_name);
        contentView = (TextView) findViewById(R.id.content);

        composeContentContainer = (LinearLayout) findViewById(R.id.ll_compose_content);
        ignoreButton = (TextView) findViewById(R.id.tv_igonre);
        composeButton = (TextView) findViewById(R.id.tv_compose);
        composeStateView = (TextView) findViewById(R.id.tv_compose_state);

    }

    private void setListeners() {
        detailContentLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        composeButton.setOnClickListener(clickListener);
        ignoreButton.setOnClickListener(clickListener);
        composeContentLayout.setOnClickListener(clickListener);
    }

    private void openContentDetail() {
        // Does nothing when there is no record or the content id is empty; the no-network toast is
        // shown only when a record exists.
        if (notifiData != null) {
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            } else {
                String id = notifiData.getContent_id();
                if(!TextUtils.isEmpty(id)) {
                    Intent i = new Intent();
                    i.setClass(activity, ContentOrJournalDetailActivity.class);
                    i.putExtra("id",id);
                    // The detail screen gets the content id and a fixed type value of 1.
                    i.putExtra("type",1);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Fills the views from the record. A state of "0" shows the button container; any other value,
     * including null, shows the state label. For example, state "2" hides the buttons.
     */
    private void bindData(MessageNotifiData notifiData) {
        if (notifiData != null) {
            CurrentUser user = notifiData.getUser();
            if (user != null){
                // The alias name is what appears in the intro line under the user name.
                String intro = user.getAlias_name();
                user.getSex();
                bindUser(user,intro);
            }
            contentView.setText(notifiData.getCont());
            String state = notifiData.getState();
            // Calling equals on the literal keeps a null state from throwing and sends it to the
            // handled-state branch.
            if ("0".equals(state)) {
                // 意见未处理
                composeContentContainer.setVisibility(View.VISIBLE);
                composeStateView.setVisibility(View.GONE);
            } else {
                composeContentContainer.setVisibility(View.GONE);
                composeStateView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 跳转到用户详情页
     */
    private void openUserDetail() {
        // The network check comes first, so without a connection the toast appears even when there
        // is no record or user; with a connection but no user nothing happens.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity,R.string.no_network);
        } else {
            if (notifiData != null) {
                Intent i = new Intent();
                CurrentUser user = notifiData.getUser();
                if (user != null) {
                    i.putExtra("user_flag", user);
                    // userIconView is passed as the view the transition to PersonalActivity
                    // animates from.
                    ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, i, userIconView);
                }
            }
        }
    }

    private void bindUser(CurrentUser currentUser, String intro) {
        // The head picture goes into the inner icon view, and the superscript image goes into the
        // badge view without a placeholder.
        ImageLoader2.showWithCenterCrop(activity, currentUser.getHead_pic(), userIconView.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity, currentUser.getSupercript(), userIconView.getSubscriptView());
        userNameView.setText(currentUser.getUsername());
        userIntroView.setText(intro);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread. Only tag 1224 is handled: it sets the record's state
     * to "1", so a later save keeps it, and it repeats bindData's handled-state layout.
     */
    public void onEventMainThread(ViewTag event) {
        switch(event.tag){
            case 1224: {
                notifiData.setState("1");
                composeContentContainer.setVisibility(View.GONE);
                composeStateView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Checks run in order: connection, then a logged-in user, then the confirm dialog. Confirming
     * calls ignoreMessage, which checks the connection again because time may pass while the
     * dialog is open.
     */
    private void showIgnoreDialog() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity,R.string.no_network);
        } else {
            if (SuperPowerApplication.currentUser == null) {
                showLoginDialog();
            } else {
                TipDialog dialog = new TipDialog(activity);
                dialog.setTip("(\ua4a6\u0eb4\ua4b3\ua4a6\u0eb5)真的要忽略吗？");
                dialog.setCancelBtnText("再想想");
                dialog.setConfrimBtnText("确定");
                dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
                    @Override
                    public void onConfrim() {
                        ignoreMessage();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * 显示登录dialog
     */
    private void showLoginDialog() {
        // Confirming only starts the login screen; this screen stays open underneath.
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("您还没有登录哦~请先登录...");
        dialog.setCancelBtnText("我再看看");
        dialog.setConfrimBtnText("立即登录");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity,SuperPowerLogin.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 忽略意见
     */
    private void ignoreMessage() {
        // Builds the ignore URL from the API base plus Luid, accesskey, sensor data and, when
        // present, the message id. It then adds a sign computed over everything appended so far. A
        // "flag" of 1 in the JSON reply posts ViewTag(224) and closes the screen; any other flag
        // shows the server's "msg".
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity,R.string.no_network);
        } else {
            if (notifiData != null && SuperPowerApplication.currentUser != null) {
                String temp_url;
                if (SuperPowerApplication.currentUser == null) {
                    ToastUtils.showShortToast(activity,"请重新登录~");
                } else {
                    // The loading dialog is dismissed in onSuccess on every branch and in
                    // onFailure.
                    loadingDialog.show();
                    AsyncHttpClient asyncHttp = new AsyncHttpClient();
                    temp_url = ApiUrls.IGNORE_MESSAGE_URL;

                    new RequestParams();

                    temp_url += ("&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                    temp_url += ("&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                    temp_url += UrlUtils.getSensorData(activity);

                    if (!TextUtils.isEmpty(notifiData.getId())) {
                        temp_url += ("&id=" + UrlUtils.encodeParams(notifiData.getId()));
                    }
                    try {
                        // The sign must be appended last, because it is computed over the whole
                        // URL built so far; adding parameters after it would leave them outside
                        // the signed text.
                        temp_url += ("&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url)));
                    } catch (UnsupportedEncodingException e1) {
                        loadingDialog.dismiss();
                        e1.printStackTrace();
                    }

                    asyncHttp.get(temp_url, new TextResponseHandler() {

                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            try {
                                // A null or empty body only dismisses the dialog, with no message
                                // to the user.
                                if (content != null && !"".equals(content)) {
                                    JSONObject temp = new JSONObject(content);
                                    // A missing "flag" makes optInt return 0, so it is handled
                                    // like a server-side refusal and shows optString("msg").
                                    if (1 == temp.optInt("flag")) {
                                        ViewTag event = new ViewTag(224);
                                        EventBus.getDefault().post(event);
                                        finish();
                                    } else {
                                        ToastUtils.showShortToast(activity,temp.optString("msg"));
                                    }
                                    loadingDialog.dismiss();
                                } else {
                                    loadingDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                // An unparsable body dismisses the dialog and logs the stack trace
                                // without informing the user.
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
    }
}
