package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request base class: a request the app hands to IWXAPI.sendReq. */
public abstract class BaseReq {
    public String transaction;

    /** The command type: 1 sign-in (SendAuth), 2 share (SendMessageToWX). */
    public abstract int getType();

    /** The answer to this request, with the given error code. */
    public abstract BaseResp answer(int errCode);
}
