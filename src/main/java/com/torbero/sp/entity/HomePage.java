/*
 * Bundles a home-page section name with two item lists, one for journal entries and one for group
 * entries.
 */
package com.torbero.sp.entity;

import java.util.List;

public class HomePage {
	private String name;
	private List<HomeSectionItem> list_item_journal;
	private List<HomeSectionItem> list_item_group;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<HomeSectionItem> getList_item_journal() {
		return list_item_journal;
	}
	public void setList_item_journal(List<HomeSectionItem> list_item_journal) {
		this.list_item_journal = list_item_journal;
	}
	public List<HomeSectionItem> getList_item_group() {
		return list_item_group;
	}
	public void setList_item_group(List<HomeSectionItem> list_item_group) {
		this.list_item_group = list_item_group;
	}
	/**
	 * Leaves name and both lists null until the setters run; the setters keep the given list
	 * references.
	 */
	public HomePage(){
		
	}
	
	
}
