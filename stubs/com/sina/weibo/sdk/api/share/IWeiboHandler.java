package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's handlers of what the Weibo client sends back. */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
