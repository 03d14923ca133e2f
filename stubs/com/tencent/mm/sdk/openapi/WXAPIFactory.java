package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's factory. Share and sign-in are not rebuilt: the WeChat app counts as not
 * installed, so sendReq returns false; each request is kept, for a caller to read back, until handleIntent
 * answers it as cancelled by the user.
 */
public final class WXAPIFactory {
    private static final List<BaseReq> sent = new ArrayList<>();
    private static final List<BaseReq> waiting = new ArrayList<>();

    private WXAPIFactory() {
    }

    /** Every request sent so far, oldest first. */
    public static synchronized List<BaseReq> sentRequests() {
        return new ArrayList<>(sent);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (WXAPIFactory.class) {
                    sent.add(req);
                    waiting.add(req);
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseReq req;
                synchronized (WXAPIFactory.class) {
                    if (intent == null || waiting.isEmpty()) {
                        return false;
                    }
                    req = waiting.remove(0);
                }
                BaseResp resp = req.answer(BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.errStr = "cancelled";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
