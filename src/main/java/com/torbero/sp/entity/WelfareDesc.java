/*
 * A read-only welfare description: title, explain and warn texts plus a big and a small icon,
 * filled only by reflection.
 */
package com.torbero.sp.entity;

public class WelfareDesc {

	private String big_icon;
	private String explain;
	private String small_icon;
	private String title;
	private String warn;

	public String getBig_icon() {
		return big_icon;
	}

	public String getExplain() {
		return explain;
	}

	public String getSmall_icon() {
		return small_icon;
	}

	public String getTitle() {
		return title;
	}

	public String getWarn() {
		return warn;
	}
}
