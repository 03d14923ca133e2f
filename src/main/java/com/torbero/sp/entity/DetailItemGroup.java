/*
 * Bundles a title, a list of DetialItem rows and a kind code into one group.
 */
package com.torbero.sp.entity;

import java.util.List;

public class DetailItemGroup {
	public static final int GROUP_HOT_COMMENT = 3;
	public static final int GROUP_STORY = 2;
	public static final int GROUP_TOP = 1;
	public static final int GROUP_ALL_COMMENT = 4;
	public static final int GROUP_PRAISE = 5;
	public static final int GROUP_FOOTER = 9;
	/**
	 * Public and unchecked; set it to one of the GROUP_ constants, whose values skip 6 to 8.
	 */
	public int type;
	private String title;
	private List<DetialItem> detialItems;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<DetialItem> getDetialItems() {
		return detialItems;
	}
	public void setDetialItems(List<DetialItem> detialItems) {
		this.detialItems = detialItems;
	}
	
	
}
