package com.torbero.sp.entity;

/**
 * Describes a home-page block about the current user: a CurrentUser plus name, description, a
 * count kept as text and a type.
 */
public class HomePageUser {

	private CurrentUser current_user;
	private String desc;
	private String name;
	/**
	 * num is text, not a number, and is null when absent.
	 */
	private String num;
	private String type;

	public CurrentUser getCurrent_user() {
		return current_user;
	}

	public void setCurrent_user(CurrentUser current_user) {
		this.current_user = current_user;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setType(String type) {
		this.type = type;
	}
}
