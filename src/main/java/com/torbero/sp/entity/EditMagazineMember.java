/*
 * Holds one member's ids, names, head icon and superscript text as strings, with is_choosed as a
 * selection flag. It is Serializable, so members can be passed between screens in an Intent.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class EditMagazineMember implements Serializable {

	private String alias_name;
	private String head_icon;
	private String hx_username;
	private String id;
	private String superscript;
	private String username;
	/**
	 * is_choosed starts false for a new instance and changes only through setIs_choosed.
	 */
	private boolean is_choosed;

	public String getAlias_name() {
		return alias_name;
	}

	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}

	public String getHead_icon() {
		return head_icon;
	}

	public void setHead_icon(String head_icon) {
		this.head_icon = head_icon;
	}

	public String getHx_username() {
		return hx_username;
	}

	public void setHx_username(String hx_username) {
		this.hx_username = hx_username;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSuperscript() {
		return superscript;
	}

	public void setSuperscript(String superscript) {
		this.superscript = superscript;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isIs_choosed() {
		return is_choosed;
	}

	public void setIs_choosed(boolean is_choosed) {
		this.is_choosed = is_choosed;
	}
}
