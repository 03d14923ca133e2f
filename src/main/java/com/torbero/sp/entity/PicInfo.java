/*
 * Serializable picture entry with URLs, a storage id, a number and a selection flag that starts
 * false.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class PicInfo implements Serializable{
    public String url;
    public String small_url;
    public boolean selected = false;
    public String storageId;
    public int num;
}
