package com.torbero.sp.entity;

/**
 * Read-only pair of content and time text; no setter or constructor sets them, so they stay null
 * unless set reflectively.
 */
public class NotificationIntro {

	private String content;
	private String time;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
