/*
 * A read-only topic record with id, title, intro, desc, a picture and an int type. None has a
 * setter, so the values arrive only by reflection.
 */
package com.torbero.sp.entity;

public class RecTopic {

	private String desc;
	private String id;
	private String intro;
	private String pic;
	private String title;
	private int type;

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
