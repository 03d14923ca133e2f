package com.torbero.sp.entity;

import java.util.List;

/**
 * Describes a topic with its id, logo, name, superscript text, a like flag and a list of Daily
 * entries.
 */
public class GroupTopic {

	private String id;
	private List<Daily> list_daily;
	private String logo;
	private String name;
	private String superscript;
	/**
	 * Starts false, so a topic that never has it set reads as not liked.
	 */
	private boolean is_like;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * topic.
	 */
	public List<Daily> getList_daily() {
		return list_daily;
	}

	public void setList_daily(List<Daily> list_daily) {
		this.list_daily = list_daily;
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

	public String getSuperscript() {
		return superscript;
	}

	public void setSuperscript(String superscript) {
		this.superscript = superscript;
	}

	public boolean isIs_like() {
		return is_like;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}
}
