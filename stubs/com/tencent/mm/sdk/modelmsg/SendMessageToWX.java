package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's share request and response (command type 2). */
public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        /** 0 a chat, WXSceneTimeline the moments timeline. */
        public int scene;

        @Override
        public int getType() {
            return 2;
        }

        /**
         * No such method in the SDK; here WXAPIFactory builds the cancelled reply with it.
         */
        @Override
        public BaseResp answer(int errCode) {
            Resp resp = new Resp();
            resp.errCode = errCode;
            resp.transaction = transaction;
            return resp;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
