/*
 * One scroll entry with id, picture, two int types and a display name, all readable and writable.
 */
package com.torbero.sp.entity;

import com.google.gson.annotations.SerializedName;

public class ScrollInfo {

	private int android_type;
	private String id;
	/**
	 * Gson reads and writes this field under the JSON key "title", so a "name" key in the JSON is
	 * not mapped to it.
	 */
	@SerializedName("title")
	private String name;
	private String pic;
	private int type;

	public int getAndroid_type() {
		return android_type;
	}

	public void setAndroid_type(int android_type) {
		this.android_type = android_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
