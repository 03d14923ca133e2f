package com.torbero.sp.entity;

import java.io.Serializable;

public class GroupEditInfo implements Serializable {

	private String bigLogo;
	private String id;
	private String intro;
	private String logo;
	private int member_num;
	private String name;
	private String picture;
	private String supercript;
	private boolean is_owner;
	private String create_time;
	private String hx_id;
	private boolean is_like;
	private int like_num;
	private UserInfo owner;
	private int total;
	private int visit_num;
	public int type;

	public String getBigLogo() {
		return bigLogo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getMember_num() {
		return member_num;
	}

	public void setMember_num(int member_num) {
		this.member_num = member_num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getSupercript() {
		return supercript;
	}

	public void setSupercript(String supercript) {
		this.supercript = supercript;
	}

	public boolean isIs_owner() {
		return is_owner;
	}

	public void setIs_owner(boolean is_owner) {
		this.is_owner = is_owner;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setHx_id(String hx_id) {
		this.hx_id = hx_id;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}

	public void setOwner(UserInfo owner) {
		this.owner = owner;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setVisit_num(int visit_num) {
		this.visit_num = visit_num;
	}
}
