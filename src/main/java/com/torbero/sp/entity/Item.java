package com.torbero.sp.entity;

import java.util.List;

/**
 * General list entry with many optional fields: counts, images, text, a URL, a Work list and two
 * flags; any field not filled stays null or false.
 */
public class Item {

	private String activity_state;
	private String content;
	private String content_num;
	private String cover;
	private String id;
	private String intro;
	private String label;
	private String level_icon;
	/**
	 * Counts such as content_num, like_num and member_num are strings, so callers must parse them
	 * before comparing or adding.
	 */
	private String like_num;
	private String logo;
	private String member_num;
	private String name;
	private String pic;
	private String short_intro;
	private String superscript;
	private String title;
	private String url;
	private List<Work> works;
	/**
	 * is_like has both a getter and a setter, so a like toggle can update the item in place;
	 * is_orange has only a getter.
	 */
	private boolean is_like;
	private boolean is_orange;
	/**
	 * isCancel is public and written directly; it starts false.
	 */
	public boolean isCancel;

	public String getActivity_state() {
		return activity_state;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_num() {
		return content_num;
	}

	public String getCover() {
		return cover;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLevel_icon() {
		return level_icon;
	}

	public String getLike_num() {
		return like_num;
	}

	public String getLogo() {
		return logo;
	}

	public String getMember_num() {
		return member_num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getShort_intro() {
		return short_intro;
	}

	public String getSuperscript() {
		return superscript;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the stored list itself, so a caller's changes affect this item.
	 */
	public List<Work> getWorks() {
		return works;
	}

	/**
	 * Named is_like() rather than following the isIs_ pattern of sibling entities, so callers must
	 * use this exact name.
	 */
	public boolean is_like() {
		return is_like;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}

	public boolean is_orange() {
		return is_orange;
	}
}
