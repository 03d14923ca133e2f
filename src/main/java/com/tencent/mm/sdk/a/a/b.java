/*
 * Builds a string from s (skipped when null), i, s1 and a fixed suffix, hashes its characters 1 to
 * 8 through DigestUtil, and returns the bytes of that digest string.
 */
package com.tencent.mm.sdk.a.a;

import unnamed.DigestUtil;

public final class b {
    public static byte[] a(String s, int i, String s1) {
        StringBuffer stringbuffer = new StringBuffer();
        if (s != null) {
            stringbuffer.append(s);
        }
        stringbuffer.append(i);
        stringbuffer.append(s1);
        stringbuffer.append("mMcShCsTr");
        return DigestUtil.digest(stringbuffer.toString().substring(1, 9).getBytes()).getBytes();
    }
}
