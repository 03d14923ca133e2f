/*
 * Public-field record of one trend entry with counts, a privacy code and an attached StorageInfo.
 */
package com.torbero.sp.entity;

public class TrendsInfo {
    public String time,title,intro,picUrl,id,journal_id,journal,comment;//comment评论数
    public int type,privacy;//privacy 隐私设置
    public StorageInfo si;
    public String superscript;
}
