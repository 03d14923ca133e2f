package com.torbero.sp.entity;

public class RankUserSection {

	private UserInfo current_user;
	private String desc;
	private String name;
	private String num;
	private String type;

	public UserInfo getCurrent_user() {
		return current_user;
	}

	public void setCurrent_user(UserInfo current_user) {
		this.current_user = current_user;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setType(String type) {
		this.type = type;
	}
}
