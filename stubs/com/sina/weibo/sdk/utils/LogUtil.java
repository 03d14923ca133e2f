package com.sina.weibo.sdk.utils;

import android.util.Log;

/** Stand-in for the Weibo SDK's log helper. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
