package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK's API object (made by WXAPIFactory). */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** Returns false: the WeChat app is not installed here. The request is kept (WXAPIFactory.sentRequests). */
    boolean sendReq(BaseReq req);

    /** Answers the oldest unanswered request with ERR_USER_CANCEL through handler.onResp; false when none is waiting. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
