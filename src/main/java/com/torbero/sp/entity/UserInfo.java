package com.torbero.sp.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private String accesskey;
	private int age;
	private String alias_name;
	private int fans_num;
	private int focus_num;
	private GroupEditInfo group;
	private String head_pic;
	private String hx_username;
	private String signature;
	private String star;
	private String supercript;
	private String username;
	private String uId;
	private String birthday;
	private String group_name;
	private boolean have_group;
	private boolean is_member;
	private String mobile;
	private String sex;
	private String visit_time;
	public String head_pic_large;

	public String getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAlias_name() {
		return alias_name;
	}

	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}

	public int getFans_num() {
		return fans_num;
	}

	public void setFans_num(int fans_num) {
		this.fans_num = fans_num;
	}

	public int getFocus_num() {
		return focus_num;
	}

	public void setFocus_num(int focus_num) {
		this.focus_num = focus_num;
	}

	public GroupEditInfo getGroup() {
		return group;
	}

	public void setGroup(GroupEditInfo group) {
		this.group = group;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getHx_username() {
		return hx_username;
	}

	public void setHx_username(String hx_username) {
		this.hx_username = hx_username;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getSupercript() {
		return supercript;
	}

	public void setSupercript(String supercript) {
		this.supercript = supercript;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setHave_group(boolean have_group) {
		this.have_group = have_group;
	}

	public void setIs_member(boolean is_member) {
		this.is_member = is_member;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setVisit_time(String visit_time) {
		this.visit_time = visit_time;
	}
}
