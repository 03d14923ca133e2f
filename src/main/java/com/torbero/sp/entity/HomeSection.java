package com.torbero.sp.entity;

import java.util.List;

/**
 * Describes one home-page section: a name, an id, a numeric type and the HomeSectionItem entries
 * it lists.
 */
public class HomeSection {

	private List<HomeSectionItem> list_item;
	private String name;
	private String id;
	private int type;

	/**
	 * Returns the stored list reference, so edits by the caller change this section.
	 */
	public List<HomeSectionItem> getList_item() {
		return list_item;
	}

	public void setList_item(List<HomeSectionItem> list_item) {
		this.list_item = list_item;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}
}
