/*
 * A read-only result holding a flag, an Item list, last_id and have_next. It has no setters or
 * constructor, so only reflection can fill its private fields.
 */
package com.torbero.sp.entity;

import java.util.List;

public class RecActivitiesResult {

	private int flag;
	private String last_id;
	private List<Item> list;
	private boolean have_next;

	public int getFlag() {
		return flag;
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
