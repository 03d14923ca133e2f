/*
 * A read-only name with a list of strings; nothing but reflection can set them.
 */
package com.torbero.sp.entity;

import java.util.List;

public class RecContent {

	private List<String> list;
	private String name;

	public List<String> getList() {
		return list;
	}

	public String getName() {
		return name;
	}
}
