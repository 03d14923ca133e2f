package com.torbero.sp.entity;

public class DailyItem {

	private String content;
	private String id;
	private boolean is_pic;

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_pic(boolean is_pic) {
		this.is_pic = is_pic;
	}
}
