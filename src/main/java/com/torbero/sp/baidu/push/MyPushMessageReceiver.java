/*
 * Handles Baidu push callbacks. Bind, unbind and tag results are only logged, pass-through
 * messages and arrived notifications are logged and their custom JSON is parsed, and a clicked
 * notification opens a screen chosen by the goToType field of its custom content. Every click
 * first calls appendLog, which adds a time-stamped line to the static PushLog.logContent and
 * starts StartActivity, so a routed click issues two launches. All starts go through the
 * application context with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
 * activity from outside an activity.
 */
package com.torbero.sp.baidu.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.torbero.superpower.CommentsListActivity;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.SettingActivity;
import com.torbero.superpower.StartActivity;
import com.torbero.superpower.WebPageActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushLog;

public class MyPushMessageReceiver extends PushMessageReceiver {

    /**
     * TAG to Log
     */
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

    /**
     * 绑定请求的结果通过onBind返回。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // The log line includes every argument, so unsuccessful binds, whose ids are null, are
        // recorded too.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        if (errorCode == 0) {
            // 完成绑定
            Log.d(TAG, "绑定成功" + responseString);
        }

    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);

        // 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                // Malformed JSON is caught and printed, and the callback then returns normally.
                customJson = new JSONObject(customContentString);
                // isNull is true both for a missing key and for a JSON null, so getString is
                // reached only when mykey holds a non-null value.
                if (!customJson.isNull("mykey"))
                    customJson.getString("mykey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 接收通知到达的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {

        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);

        // 自定义内容获取方法，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                // Same guard as in onMessage, so absent and null values are skipped alike.
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);
        // TextUtils.isEmpty is true for null as well as for an empty string, so both cases take
        // the else branch and only log.
        if (!TextUtils.isEmpty(customContentString)) {
            // appendLog is called with empty content, so the log gains only a timestamp. It also
            // starts StartActivity before any routing below.
            appendLog(context, "");
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                Intent intent = new Intent();

                // 根据goToType打开对应的页面
                String type = customJson.getString("goToType");
                // Mapping: 1 start screen, 2 web page, 3 group page, 4 magazine, 7 comments, 8
                // content detail, 9 settings, 10 content detail with a type. Any other value
                // starts nothing beyond appendLog's launch.
                if(type.equals("1")){
                    intent.setClass(context, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                }else if(type.equals("2")){
                    intent.setClass(context.getApplicationContext(), WebPageActivity.class);
                    // goToIdOrURL carries a URL for type 2 and an id for the other types. If it is
                    // missing, getString throws and this branch's activity is never started.
                    intent.putExtra("url",customJson.getString("goToIdOrURL"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                }else if(type.equals("3")){
                    intent.setClass(context, NewGroupPageActivity.class);
                    intent.putExtra("group_id",customJson.getString("goToIdOrURL"));
                    // The "entrance" extra marks where the group page was opened from; the
                    // magazine adapter passes its own value in the same way.
                    intent.putExtra("entrance", "fromMyPushMessageReceiver");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                }else if(type.equals("4")){
                    intent.setClass(context, MagazineBrowseActivity.class);
                    intent.putExtra("id",customJson.getString("goToIdOrURL"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);


                }else if(type.equals("8")){
                    intent.setClass(context, ContentOrJournalDetailActivity.class);
                    intent.putExtra("id",customJson.getString("goToIdOrURL"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);


                }else if(type.equals("7")){
                    intent.setClass(context, CommentsListActivity.class);
                    intent.putExtra("id",customJson.getString("goToIdOrURL"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);


                }else if(type.equals("9")){
                    intent.setClass(context, SettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);


                }else if(type.equals("10")){
                    intent.setClass(context.getApplicationContext(), ContentOrJournalDetailActivity.class);
                    intent.putExtra("id",customJson.getString("goToIdOrURL"));

                    //文章和杂志的区别
                    intent.putExtra("type",customJson.optInt("type"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            appendLog(context, "");
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // Tag results are only logged, whatever the errorCode.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags 成功删除的tag
     * @param failTags   删除失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        // Unlike the other tag callbacks, this log line leaves out requestId.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        // Failure is not handled separately; the line above already logged the errorCode.
        if (errorCode == 0) {
            // 解绑定成功
            Log.d(TAG, "解绑成功");
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void appendLog(Context context, String content) {
        Log.d(TAG, "updateContent");
        String logText = "" + PushLog.logContent;

        // A newline is added only when earlier text exists, so the first entry has no leading
        // blank line.
        if (!logText.equals("")) {
            logText += "\n";
        }

        // The pattern gives hours, minutes and seconds joined by hyphens, followed by ": " and the
        // content. SimpleDateFormat uses the default locale, which the lint suppression above
        // accepts.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
        logText += sDateFormat.format(new Date()) + ": ";
        logText += content;
        // The log lives in a static field, so it builds up across receiver calls within one
        // process.
        PushLog.logContent = logText;
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(),StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Each call to appendLog starts StartActivity in a new task, whether or not the
        // notification carried custom content.
        context.getApplicationContext().startActivity(intent);

    }
}
