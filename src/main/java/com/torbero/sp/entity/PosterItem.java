package com.torbero.sp.entity;

/**
 * Describes one poster set: cover, id, a picture count as text and a zip reference.
 */
public class PosterItem {

	private String cover;
	private String id;
	/**
	 * pic_num is a string, so it must be parsed before use as a number.
	 */
	private String pic_num;
	private String zip;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic_num() {
		return pic_num;
	}

	public void setPic_num(String pic_num) {
		this.pic_num = pic_num;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
