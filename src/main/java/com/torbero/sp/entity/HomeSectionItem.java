package com.torbero.sp.entity;

/**
 * Describes one entry in a home section by id, image, title and superscript text.
 */
public class HomeSectionItem {

	/**
	 * All four values are strings and stay null until their setters are called.
	 */
	private String item_id;
	private String item_image;
	private String item_title;
	private String superscript;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_image() {
		return item_image;
	}

	public void setItem_image(String item_image) {
		this.item_image = item_image;
	}

	public String getItem_title() {
		return item_title;
	}

	public void setItem_title(String item_title) {
		this.item_title = item_title;
	}

	public void setSuperscript(String superscript) {
		this.superscript = superscript;
	}
}
