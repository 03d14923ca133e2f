/*
 * Carries one row of a detail list: an int type code picked from the TYPE_ constants, plus
 * whichever payload that kind uses, such as a group, title, tags, user, authors, image, journal,
 * comment, praise users or content. Nothing here ties a type to a payload, so any payload a caller
 * does not set stays null and readers must check before use.
 */
package com.torbero.sp.entity;

import java.util.List;

public class DetialItem {
	/**
	 * Public flag with no accessor; false unless a caller sets it.
	 */
	public boolean isCommentInput;
	/**
	 * The codes are distinct ints, and 9 is not used; type holds one of them with no check.
	 */
	public static final int TYPE_GROUP_INFO = 1;
	public static final int TYPE_TAG = 2;
	public static final int TYPE_ARTICLE_TITLE = 3;
	public static final int TYPE_ARTICLE_DESC = 4;
	public static final int TYPE_AUTHORS = 5;
	public static final int TYPE_STORY = 6;
	public static final int TYPE_COMMENT = 7;
	public static final int TYPE_IMAGE = 8;
	public static final int TYPE_MIUSC = 10;
	public static final int TYPE_POSTER = 11;
	public static final int TYPE_MAGZINE = 12;
	public static final int TYPE_STORY_ADD = 13;
	public static final int TYPE_QUETION = 14;
	public static final int TYPE_SHARE = 15;
	public static final int TYPE_GROUP_DETAIL = 16;
	public static final int TYPE_PRAISE = 17;
	public static final int TYPE_MIUSC_SUB = 18;
	public int type;
	private GroupInfo2 groupInfo;
	private String title;
	private List<String> tags;
	private SimpleUser user;
	private String desc;
	private List<SimpleUser> authors;
	private String time;
	/**
	 * story and CommentDataInfo are two separate slots of the same type, so setting one does not
	 * fill the other.
	 */
	private CommentDataInfo story;
	private ImageInfo imageInfo;
	/**
	 * The field shares its type's name. In expressions the name means this field and in type
	 * positions it means the class, which is why setCommentDataInfo can assign it without "this".
	 */
	private CommentDataInfo CommentDataInfo;
	private Journal journal;
	/**
	 * Praise users are held as full CurrentUser objects, while authors and user use SimpleUser.
	 */
	private List<CurrentUser> praiseUsers;
	private Content content;
	
	public List<CurrentUser> getPraiseUsers() {
		return praiseUsers;
	}

	public void setPraiseUsers(List<CurrentUser> praiseUsers) {
		this.praiseUsers = praiseUsers;
	}

	public Journal getJournal() {
		return journal;
	}

	public void setJournal(Journal journal) {
		this.journal = journal;
	}

	public CommentDataInfo getStory() {
		return story;
	}

	public void setStory(CommentDataInfo story) {
		this.story = story;
	}

	public SimpleUser getUser() {
		return user;
	}

	public void setUser(SimpleUser user) {
		this.user = user;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<SimpleUser> getAuthors() {
		return authors;
	}

	public void setAuthors(List<SimpleUser> authors) {
		this.authors = authors;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public GroupInfo2 getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo2 groupInfo) {
		this.groupInfo = groupInfo;
	}



	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}


	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public CommentDataInfo getCommentDataInfo() {
		return CommentDataInfo;
	}

	public void setCommentDataInfo(CommentDataInfo commentDataInfo) {
		CommentDataInfo = commentDataInfo;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}
	
	
}
