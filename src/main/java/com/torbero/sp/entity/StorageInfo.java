/*
 * Public-field record of a stored item's picture, text, link type and codes.
 */
package com.torbero.sp.entity;

public class StorageInfo {
    public String picUrl,id,title,content,linkType;
    public int type;
    public int group;
}
