/*
 * Describes one image picked for upload: its size, its selection number, its big and small paths
 * and its flags, and it orders images by file age.
 */
package com.torbero.sp.entity;

import java.io.File;
import java.io.Serializable;

public class AlbumUploadImage implements Serializable, Comparable<AlbumUploadImage> {

	private int img_size;
	private int select_num;
	private String url_big;
	private String url_small;
	private boolean selected;
	private boolean is_from_edit;
	private boolean is_local;

	public int getImg_size() {
		return img_size;
	}

	public void setImg_size(int img_size) {
		this.img_size = img_size;
	}

	public int getSelect_num() {
		return select_num;
	}

	public void setSelect_num(int select_num) {
		this.select_num = select_num;
	}

	public String getUrl_big() {
		return url_big;
	}

	public void setUrl_big(String url_big) {
		this.url_big = url_big;
	}

	public String getUrl_small() {
		return url_small;
	}

	public void setUrl_small(String url_small) {
		this.url_small = url_small;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setIs_from_edit(boolean is_from_edit) {
		this.is_from_edit = is_from_edit;
	}

	public void setIs_local(boolean is_local) {
		this.is_local = is_local;
	}

	/**
	 * Newest file first, by the last-modified time of the file at url_big.
	 */
	@Override
	public int compareTo(AlbumUploadImage other) {
		// A null url_big and a missing file both give 0, so they sort after any existing file.
		long a = url_big == null ? 0 : new File(url_big).lastModified();
		long b = other.url_big == null ? 0 : new File(other.url_big).lastModified();
		// The values are compared directly rather than subtracted, since a long difference cast to
		// int could overflow. A file modified at 2000 against one at 1000 gives -1, so the newer
		// file comes first.
		return a < b ? 1 : (a > b ? -1 : 0);
	}
}
