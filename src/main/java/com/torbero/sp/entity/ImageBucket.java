/*
 * Groups album images under one bucket name; count starts at 0 and is set apart from imageList.
 */
package com.torbero.sp.entity;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<AlbumUploadImage> imageList;
}
