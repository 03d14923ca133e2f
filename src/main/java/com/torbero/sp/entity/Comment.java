package com.torbero.sp.entity;

public class Comment {

	private String content;
	private UserInfo from_user;
	private String id;
	private boolean can_del;
	private String creat_time;
	private String mid;
	private String to_uid;
	private UserInfo to_user;
	private String uid;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UserInfo getFrom_user() {
		return from_user;
	}

	public void setFrom_user(UserInfo from_user) {
		this.from_user = from_user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isCan_del() {
		return can_del;
	}

	public void setCan_del(boolean can_del) {
		this.can_del = can_del;
	}

	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public void setTo_user(UserInfo to_user) {
		this.to_user = to_user;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
