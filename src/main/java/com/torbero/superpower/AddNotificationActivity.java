/*
 * Lets the user write a group notice (a title and a body) and either creates a new one or updates
 * the one passed in, through signed POST requests to the server. onCreate looks up the views,
 * wires the listeners, then restores the notice and the is_top flag from saved state or from the
 * intent. Whether a notice was restored decides which request the publish button sends. On success
 * the notice goes back to the caller as the RESULT_OK extra "notification". An update is also
 * posted on EventBus, and a create also sends a group chat message announcing the notice.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Notification;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class AddNotificationActivity extends BaseActivity {

    private EditText titleInput;
    private EditText contentInput;
    private Button publishButton;

    /**
     * Shown while a request is in flight and dismissed in each response callback and on the
     * missing-user early return.
     */
    private LoadingDialog progressDialog;
    /**
     * Holds this activity so the anonymous listeners and handlers can pass it as a Context.
     */
    private Activity activity;
    /**
     * Read from the "is_top" extra, defaulting to false; only the create request uses it, sending
     * is_top=1 when true and storing "1" or "0" on the new notice.
     */
    private boolean isTop;
    /**
     * Null means create mode; otherwise the activity edits this object in place and returns it as
     * the result.
     */
    private Notification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notification);

        activity = this;

        findViews();
        setupListeners();
        // Runs after findViews because it fills the input fields that findViews looks up.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving both values lets a recreated activity stay in the same create or edit mode with
        // the same notice.
        outState.putSerializable("notification", notification);
        outState.putBoolean("is_top",isTop);
        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // On first launch the values come from the intent; after recreation they come from the
        // saved bundle.
        if(savedInstanceState == null) {
            notification = (Notification)getIntent().getSerializableExtra("notification");
            isTop = getIntent().getBooleanExtra("is_top",false);
        }else{
            isTop = savedInstanceState.getBoolean("is_top",false);
            notification = (Notification)savedInstanceState.getSerializable("notification");
        }
        // In edit mode the fields are prefilled with the notice's current title and content.
        if(notification != null){
            titleInput.setText(notification.getTitle());
            contentInput.setText(notification.getContent());
        }
    }

    private void setupListeners() {
        publishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so the length rules ignore leading and trailing
                // spaces; for example "  Hi  " counts as 2 characters.
                String title = titleInput.getText().toString().trim();
                String content = contentInput.getText().toString().trim();
                // The title must have 1 to 16 characters and the content at least 10, with no
                // upper limit checked here.
                if (TextUtils.isEmpty(title) || title.length() > 16) {
                    ToastUtils.showShortToast(activity, "请输入16个字以内的标题");
                    return;
                }

                if (TextUtils.isEmpty(content) || content.length() < 10) {
                    ToastUtils.showShortToast(activity, "输入的内容太短了");
                    return;
                }
                if(notification == null){
                    createNotification(title,content);
                }else{
                    updateNotification(title,content);
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Sends the edited title and content for the held notice. It checks the data connection, then
     * builds and signs the URL the same way as createNotification, and also appends sensor data.
     */
    private void updateNotification(final String title,final String content){
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        progressDialog.show();
        // The held notice takes the new text before the request is sent, so it already carries the
        // edit whether or not the server accepts it.
        notification.setTitle(title);
        notification.setContent(content);
        AsyncHttpClient client = new AsyncHttpClient();
        StringBuilder requestParams = new StringBuilder();
        try{
            if (SuperPowerApplication.currentUser == null) {
                ToastUtils.makeText(
                        this,"请重新登录！！", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                return;
            }
            // The URL is the base address followed by &-joined pairs; values pass through
            // UrlUtils.encodeParams, except Luid, which is appended as is.
            requestParams.append(ApiUrls.UPDATE_NOTIFICATION);							// 基本地址
            requestParams.append("&id="+UrlUtils.encodeParams(notification.getId()));
            requestParams.append("&title="+UrlUtils.encodeParams(title));
            requestParams.append("&Luid="+SuperPowerApplication.currentUser.getuId());
            requestParams.append("&content="+UrlUtils.encodeParams(content));
            requestParams.append(UrlUtils.getSensorData(activity));						// 环境信息
            if(SuperPowerApplication.currentUser.getGroup()!=null){
                requestParams.append("&group="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
            }
            // The sign is computed over everything appended so far, so it covers group when
            // present but would not cover any parameter appended after this point.
            String a = UrlUtils.processEncodeUrl(requestParams.toString());
            requestParams.append("&sign="+UrlUtils.encodeParams(a));
            client.post(requestParams.toString(), new TextResponseHandler(){

                @SuppressLint("SimpleDateFormat")
                @Override
                public void onSuccess(String text) {
                    progressDialog.dismiss();
                    if(!TextUtils.isEmpty(text)){
                        try {
                            JSONObject resutlJson = new JSONObject(text);
                            // A flag of 1 marks success; update_time is then set to the device's
                            // local time in the yyyy-MM-dd HH:mm:ss pattern.
                            if(1 == resutlJson.optInt("flag")){
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String time = format.format(new Date());
                                notification.setUpdate_time(time);
                                // The updated notice is broadcast on EventBus and also returned as
                                // the activity result before the screen closes.
                                EventBus.getDefault().post(new ViewTag(107,notification));
                                Intent intent = new Intent();
                                intent.putExtra("notification", notification);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            // The server's msg is shown whether or not flag was 1.
                            ToastUtils.showShortToast(activity, resutlJson.optString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0) {
                    progressDialog.dismiss();

                }
            });
        }catch (Exception e) {

        }
    }
    /**
     * Creates a new notice. It builds the signed URL with the optional is_top and group
     * parameters, posts it, and on success builds the local notice object and announces it in the
     * group chat.
     */
    private void createNotification(final String title, final String content) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        progressDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        StringBuilder requestParams = new StringBuilder();
        try {
            if (SuperPowerApplication.currentUser == null) {
                ToastUtils.makeText(
                        this,"请重新登录！！", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                return;
            }
            requestParams.append(ApiUrls.ADD_NOTIFICATION);							// 基本地址
            if(isTop){
                requestParams.append("&is_top="+UrlUtils.encodeParams("1"));
            }
            requestParams.append("&title="+UrlUtils.encodeParams(title));
            requestParams.append("&Luid="+SuperPowerApplication.currentUser.getuId());
            requestParams.append("&content="+UrlUtils.encodeParams(content));
            if(SuperPowerApplication.currentUser.getGroup()!=null){
                requestParams.append("&group="+UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
            }
            String a = UrlUtils.processEncodeUrl(requestParams.toString());
            requestParams.append("&sign="+UrlUtils.encodeParams(a));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(requestParams.toString(), new TextResponseHandler(){

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onSuccess(String text) {
                progressDialog.dismiss();
                if(!TextUtils.isEmpty(text)){
                    try {
                        final JSONObject resutlJson = new JSONObject(text);
                        if(1 == resutlJson.optInt("flag")){
                            // The local notice is assembled from the entered text, the current
                            // user and the device time; only its id comes from the response.
                            Notification notification = new Notification();
                            notification.setId(resutlJson.optString("id"));
                            notification.setTitle(title);
                            notification.setContent(content);
                            notification.setCreate_uid(SuperPowerApplication.currentUser.getuId());
                            if(SuperPowerApplication.currentUser.getGroup() != null){
                                notification.setGroup(SuperPowerApplication.currentUser.getGroup().getId());
                            }
                            if(isTop){
                                notification.setIs_top("1");
                            }else{
                                notification.setIs_top("0");
                            }
                            notification.setCreate_user(SuperPowerApplication.currentUser);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String time = format.format(new Date());
                            notification.setCreate_time(time);
                            notification.setUpdate_time(time);
                            Intent intent = new Intent();
                            intent.putExtra("notification", notification);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            // The screen has already finished when this thread starts. It adds the
                            // message to the local conversation of the user's group and then hands
                            // it to sendMsgInBackground, and any failure, such as the user having
                            // no group, is only printed.
                            new Thread(new Runnable() {
                                public void run() {
                                    try{
                                        // 获取群组的会话对象
                                        EMConversation conversation = EMChatManager.getInstance().getConversation(SuperPowerApplication.currentUser.getGroup().getHx_id());
                                        // 创建一条文本消息
                                        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                        // 设置消息body
                                        TextMessageBody txtBody = new TextMessageBody("");
                                        message.setChatType(EMMessage.ChatType.GroupChat);
                                        message.addBody(txtBody);
                                        // The attributes carry the new notice's id and picture
                                        // from the response and the poster's username; the type
                                        // and position values are fixed strings.
                                        message.setAttribute("chatGroupAttachmentSysMsgId", resutlJson.optString("id"));
                                        message.setAttribute("chatGroupAttachmentSysMsgType","21");
                                        message.setAttribute("chatGroupAttachmentSysMsgImage",resutlJson.optString("pic"));
                                        message.setAttribute("chatGroupAttachmentSysMsgTitle",SuperPowerApplication.currentUser.getUsername());
                                        message.setAttribute("chatGroupAttachmentSysMsgContent","发布了新的公告");
                                        message.setAttribute("chatGroupAttachmentSysMsgPosition","1");
                                        message.setReceipt(SuperPowerApplication.currentUser.getGroup().getHx_id());
                                        conversation.addMessage(message);
                                        sendMsgInBackground(message);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        ToastUtils.showShortToast(activity, resutlJson.optString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                progressDialog.dismiss();
            }
        });
    }
    /**
     * Passes the message to EMChatManager.sendMessage with empty callbacks, so success, errors and
     * progress are not reported anywhere.
     */
    public void sendMsgInBackground(final EMMessage message) {
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });
    }
    private void findViews() {
        // The loading dialog is created here, so this must run before either request can call
        // show().
        progressDialog = new LoadingDialog(activity);
        titleInput = (EditText)findViewById(R.id.et_notification_title);
        contentInput = (EditText)findViewById(R.id.et_notification_content);
        publishButton = (Button)findViewById(R.id.btn_publish);
    }

}
