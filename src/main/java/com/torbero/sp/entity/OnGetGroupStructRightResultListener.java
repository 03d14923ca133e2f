package com.torbero.sp.entity;

/**
 * 获取组织结构右边视图的回调
 */
public interface OnGetGroupStructRightResultListener {

    /**
     * Delivers the right-hand view's response as one string.
     */
    void onGetRightResult(String response);
}
