/*
 * Holds one daily entry: its id, name, content and is_pic, a flag kept beside content. This class
 * does not check content against the flag.
 */
package com.torbero.sp.entity;

public class Daily {

	private String content;
	private String id;
	private boolean is_pic;
	private String name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isIs_pic() {
		return is_pic;
	}

	public void setIs_pic(boolean is_pic) {
		this.is_pic = is_pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
