/*
 * Holds one feed entry as public mutable fields with no accessors; unset strings stay null and
 * unset ints stay 0.
 */
package com.torbero.sp.entity;

public class FeedItem {

	public String id;
	public String pic;
	public String title;
	public String intro;
	public String journalName;
	public int type;
	public int isPrivate;
	public String time;
	public String commentContent;
	public StorageInfo storageInfo;
	public String superscript;
	public String journalId;
}
