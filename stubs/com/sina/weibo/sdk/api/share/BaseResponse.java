package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's share response: errCode 0 shared, 1 cancelled by the user, 2 failed. */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
