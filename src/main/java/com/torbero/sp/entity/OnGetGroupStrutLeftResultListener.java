package com.torbero.sp.entity;

/**
 * 获取组织结构左边视图的回调
 */
public interface OnGetGroupStrutLeftResultListener {

    /**
     * Delivers the left-hand view's response as one string.
     */
    void onGetResult(String response);
}
