/*
 * Holds one answer: its text, creation time, id, author and whether it may be deleted, plus a
 * group id that can only be set.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class Answer implements Serializable {

	private String content;
	private String create_time;
	private String id;
	/**
	 * Serializing an Answer also writes user, so CurrentUser must itself be Serializable for that
	 * to succeed.
	 */
	private CurrentUser user;
	private boolean canDel;
	private String group_id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CurrentUser getUser() {
		return user;
	}

	public void setUser(CurrentUser user) {
		this.user = user;
	}

	public boolean isCanDel() {
		return canDel;
	}

	public void setCanDel(boolean canDel) {
		this.canDel = canDel;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
}
