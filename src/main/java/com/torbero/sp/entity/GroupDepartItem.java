package com.torbero.sp.entity;

/**
 * Carries one group or department choice made of an id, a name, an intro, a type and a selection
 * flag that callers toggle.
 */
public class GroupDepartItem {

	private String id;
	private String name;
	/**
	 * Starts false, so a new item is unselected until setIs_selected(true) is called.
	 */
	private boolean is_selected;
	private String intro;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIs_selected() {
		return is_selected;
	}

	public void setIs_selected(boolean is_selected) {
		this.is_selected = is_selected;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setType(String type) {
		this.type = type;
	}
}
