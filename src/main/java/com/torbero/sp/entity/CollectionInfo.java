package com.torbero.sp.entity;

public class CollectionInfo {

	private String cover;
	private String group_id;
	private String id;
	private String intro;
	private String title;

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
