/*
 * A read-only result with cover, intro, flag, an Item list, last_id and have_next. It has no
 * setters, so only reflection can fill its fields.
 */
package com.torbero.sp.entity;

import java.util.List;

public class RecGroupResut {

	private String cover;
	private int flag;
	private String intro;
	private String last_id;
	private List<Item> list;
	private boolean have_next;

	public String getCover() {
		return cover;
	}

	public int getFlag() {
		return flag;
	}

	public String getIntro() {
		return intro;
	}

	public String getLast_id() {
		return last_id;
	}

	public List<Item> getList() {
		return list;
	}

	public boolean isHave_next() {
		return have_next;
	}
}
