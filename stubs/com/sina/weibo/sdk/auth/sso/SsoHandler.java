package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Weibo SDK's single sign-on. Sign-in is not rebuilt: authorize keeps the request (for a
 * caller to read back) and answers the listener at once with a WeiboException saying the client is not
 * installed.
 */
public class SsoHandler {
    private static final List<AuthInfo> requests = new ArrayList<>();
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /** Every sign-in request made so far, oldest first. */
    public static synchronized List<AuthInfo> sentRequests() {
        return new ArrayList<>(requests);
    }

    public void authorize(WeiboAuthListener listener) {
        synchronized (SsoHandler.class) {
            requests.add(authInfo);
        }
        listener.onWeiboException(new WeiboException("Weibo client is not installed"));
    }

    /** No sign-in screen is ever started, so no activity result belongs to it: nothing to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
