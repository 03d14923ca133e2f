/*
 * One notice about the user: its text, the CurrentUser it came from, logo_content, a time string,
 * a type string and an is_pic flag, each readable and writable.
 */
package com.torbero.sp.entity;

public class RelativeMe {

	private String content;
	private CurrentUser from_user;
	private String logo_content;
	private String time;
	private String type;
	/**
	 * The boolean is named is_pic, so its bean accessors come out as isIs_pic and setIs_pic.
	 */
	private boolean is_pic;
	/**
	 * id can be set, but this class has no getter for it.
	 */
	private String id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public CurrentUser getFrom_user() {
		return from_user;
	}

	public void setFrom_user(CurrentUser from_user) {
		this.from_user = from_user;
	}

	public String getLogo_content() {
		return logo_content;
	}

	public void setLogo_content(String logo_content) {
		this.logo_content = logo_content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIs_pic() {
		return is_pic;
	}

	public void setIs_pic(boolean is_pic) {
		this.is_pic = is_pic;
	}

	public void setId(String id) {
		this.id = id;
	}
}
