package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's response base class, handed to IWXAPIEventHandler.onResp. */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
