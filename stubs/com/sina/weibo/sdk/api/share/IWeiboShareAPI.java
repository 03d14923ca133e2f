package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the Weibo SDK's share API (made by WeiboShareSDK). */
public interface IWeiboShareAPI {
    boolean registerApp();

    /** False: the Weibo client is not installed here. */
    boolean isWeiboAppInstalled();

    /** The API level of the installed client; 0 when none is installed. */
    int getWeiboAppSupportAPI();

    /** Returns false: no client to send to. The request is kept (WeiboShareSDK.sentRequests). */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Answers the oldest unanswered request as cancelled (errCode 1) through handler.onResponse; false when none waits. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
