package com.torbero.sp.entity;

import java.util.List;

/**
 * Holds one page of home recommendations: modules, content entries, scroll entries, a flag, the
 * last id and whether another page follows.
 */
public class HomeRecommendResult {

	private int flag;
	private String last_id;
	private List<RecommendModule> list;
	private List<Content> list_content;
	private List<ScrollInfo> scoll;
	/**
	 * False by default, so a result that never sets it reads as having no next page.
	 */
	private boolean have_next;

	public int getFlag() {
		return flag;
	}

	public String getLast_id() {
		return last_id;
	}

	public List<RecommendModule> getList() {
		return list;
	}

	public List<Content> getList_content() {
		return list_content;
	}

	public void setList_content(List<Content> list_content) {
		this.list_content = list_content;
	}

	/**
	 * The accessors follow the field's spelling scoll; keep the two names matched when editing.
	 */
	public List<ScrollInfo> getScoll() {
		return scoll;
	}

	public void setScoll(List<ScrollInfo> scoll) {
		this.scoll = scoll;
	}

	public boolean isHave_next() {
		return have_next;
	}

	public void setHave_next(boolean have_next) {
		this.have_next = have_next;
	}
}
