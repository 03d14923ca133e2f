/*
 * A read-only score task with id, title, intro, icon, alert_msg, type_string and an int go_type.
 * It has no setters, so only reflection fills it.
 */
package com.torbero.sp.entity;

public class ScoreTask {

	private String alert_msg;
	private int go_type;
	private String icon;
	private String id;
	private String intro;
	private String title;
	private String type_string;

	public String getAlert_msg() {
		return alert_msg;
	}

	public int getGo_type() {
		return go_type;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public String getTitle() {
		return title;
	}

	public String getType_string() {
		return type_string;
	}
}
