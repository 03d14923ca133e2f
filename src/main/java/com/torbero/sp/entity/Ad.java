/*
 * Holds one ad's fields as plain strings, with a getter and a setter for each field except desc,
 * which has a setter only.
 */
package com.torbero.sp.entity;

public class Ad {

	private String ad_id;
	private String android_type;
	/**
	 * id is stored apart from ad_id; this class keeps both and ties neither to the other.
	 */
	private String id;
	private String img;
	private String name;
	private String type;
	private String desc;

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAndroid_type() {
		return android_type;
	}

	public void setAndroid_type(String android_type) {
		this.android_type = android_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
