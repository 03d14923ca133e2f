/*
 * Coloured text span that also carries a keyword string, which keyWords() and toCode() both return
 * unchanged.
 */
package com.torbero.sp.entity;

import android.text.style.ForegroundColorSpan;

public class AtPersonColorSpan extends ForegroundColorSpan {

    public String mKeyWords;

    public AtPersonColorSpan(int color, String keyWords) {
        super(color);
        mKeyWords = keyWords;
    }

    public String keyWords() {
        return mKeyWords;
    }

    public String toCode() {
        return mKeyWords;
    }
}
