package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Weibo SDK's share entry. Sharing is not rebuilt: the Weibo client counts as not
 * installed, sendRequest returns false and keeps the request for a caller to read back, until
 * handleWeiboResponse answers it as cancelled by the user.
 */
public final class WeiboShareSDK {
    private static final List<SendMultiMessageToWeiboRequest> sent = new ArrayList<>();
    private static final List<SendMultiMessageToWeiboRequest> waiting = new ArrayList<>();

    private WeiboShareSDK() {
    }

    /** Every share request sent so far, oldest first. */
    public static synchronized List<SendMultiMessageToWeiboRequest> sentRequests() {
        return new ArrayList<>(sent);
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                synchronized (WeiboShareSDK.class) {
                    sent.add(request);
                    waiting.add(request);
                }
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                SendMultiMessageToWeiboRequest request;
                synchronized (WeiboShareSDK.class) {
                    if (intent == null || waiting.isEmpty()) {
                        return false;
                    }
                    request = waiting.remove(0);
                }
                BaseResponse response = new BaseResponse();
                response.errCode = 1;
                response.errMsg = "cancelled";
                response.transaction = request.transaction;
                handler.onResponse(response);
                return true;
            }
        };
    }
}
