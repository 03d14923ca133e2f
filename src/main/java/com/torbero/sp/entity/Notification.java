package com.torbero.sp.entity;

import java.io.Serializable;

/**
 * Holds one notice: title, content, author, picture, a group string, times, an index and a pin
 * flag held as text. It is Serializable, so a set CurrentUser must be Serializable too for Java
 * serialization to succeed.
 */
public class Notification implements Serializable {

	private String content;
	private CurrentUser create_user;
	private String id;
	/**
	 * index starts at 0 until setIndex is called.
	 */
	private int index;
	/**
	 * is_top is a String, not a boolean, so callers compare its text; it is null when unset.
	 */
	private String is_top;
	private String title;
	private String update_time;
	private String create_time;
	private String create_uid;
	private String group;
	private String pic;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public CurrentUser getCreate_user() {
		return create_user;
	}

	public void setCreate_user(CurrentUser create_user) {
		this.create_user = create_user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCreate_uid(String create_uid) {
		this.create_uid = create_uid;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
