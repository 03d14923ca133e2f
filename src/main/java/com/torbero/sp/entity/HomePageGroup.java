package com.torbero.sp.entity;

import java.util.List;

/**
 * Describes one home-page block of groups: its name, description, logo, type, superscript, a count
 * kept as text and the list of GroupInfo entries it shows.
 */
public class HomePageGroup {

	private String desc;
	private String id;
	private List<GroupInfo> list_group;
	private String logo;
	private String name;
	/**
	 * The count is held as a String, so any arithmetic on it needs a parse by the caller; it is
	 * null when never set.
	 */
	private String num;
	private String superscript;
	private String type;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored list reference, so edits by the caller change this block too.
	 */
	public List<GroupInfo> getList_group() {
		return list_group;
	}

	public void setList_group(List<GroupInfo> list_group) {
		this.list_group = list_group;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public String getSuperscript() {
		return superscript;
	}

	public void setSuperscript(String superscript) {
		this.superscript = superscript;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
