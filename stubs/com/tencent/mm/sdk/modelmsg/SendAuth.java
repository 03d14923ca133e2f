package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's sign-in request and response (command type 1). */
public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }

        /**
         * No such method in the SDK; this stub's WXAPIFactory builds replies with it.
         */
        @Override
        public BaseResp answer(int errCode) {
            Resp resp = new Resp();
            resp.errCode = errCode;
            resp.transaction = transaction;
            resp.state = state;
            return resp;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
