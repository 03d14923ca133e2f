/*
 * Holds one magazine cover's display data as a serializable bean: titles, images, text positions,
 * counters and edit and delete flags. Each setter stores its argument as given and each getter
 * returns it unchanged. The FLAG_ constants give int codes for add, normal and more covers, and
 * toString prints only five identifying fields.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

/**
 * Every field is a String, int or boolean, so serialization needs no further Serializable types.
 */
public class MagazineCover implements Serializable {
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public boolean isCover_edit() {
		return cover_edit;
	}

	public void setCover_edit(boolean cover_edit) {
		this.cover_edit = cover_edit;
	}

	private String shareUrl;

	private boolean cover_edit;

	public String getSmall_cover() {
		return small_cover;
	}

	public void setSmall_cover(String small_cover) {
		this.small_cover = small_cover;
	}

	/**
	 * small_cover is kept apart from cover, so setting one leaves the other unchanged.
	 */
	private String small_cover;
	private int total_praise_num;
	private int total_comment_num;
	private int content_num;
	private String logo;
	public int getTotal_praise_num() {
		return total_praise_num;
	}

	public void setTotal_praise_num(int total_praise_num) {
		this.total_praise_num = total_praise_num;
	}

	public int getTotal_comment_num() {
		return total_comment_num;
	}

	public void setTotal_comment_num(int total_comment_num) {
		this.total_comment_num = total_comment_num;
	}

	public int getContent_num() {
		return content_num;
	}

	public void setContent_num(int content_num) {
		this.content_num = content_num;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}


	public String getSuperscript() {
		return superscript;
	}

	public void setSuperscript(String superscript) {
		this.superscript = superscript;
	}

	private String superscript;
	private String month;
	private String day;
	private boolean is_liked;
	/**
	 * Defaults to 0, which equals none of the FLAG_ values 1, 2 and 3 until it is set.
	 */
	private int is_content_flag;
	/**
	 * collect_num is a String, unlike the int praise and comment totals, so it must be parsed
	 * before any arithmetic.
	 */
	private String collect_num;
	private String content_id;
	private String group_name;
	private String color;
	private String intro;
	private String create_uid;
	private String edit_uid;
	private String update_time;
	/**
	 * The title and intro positions are stored as strings, with no parsing or range check here.
	 */
	private String title_x;
	private String title_y;
	private String intro_x;
	private String intro_y;
	private String id;
	private String title;
	private String group_id;
	private String create_time;
	/**
	 * delete and edit default to false and are independent flags; nothing stops both from being
	 * true.
	 */
	private boolean delete;
	private boolean edit;

	private String cover;


	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public boolean isIs_liked() {
		return is_liked;
	}

	public void setIs_liked(boolean is_liked) {
		this.is_liked = is_liked;
	}

	public int getIs_content_flag() {
		return is_content_flag;
	}

	public void setIs_content_flag(int is_content_flag) {
		this.is_content_flag = is_content_flag;
	}

	public String getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCreate_uid() {
		return create_uid;
	}

	public void setCreate_uid(String create_uid) {
		this.create_uid = create_uid;
	}

	public String getEdit_uid() {
		return edit_uid;
	}

	public void setEdit_uid(String edit_uid) {
		this.edit_uid = edit_uid;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getTitle_x() {
		return title_x;
	}

	public void setTitle_x(String title_x) {
		this.title_x = title_x;
	}

	public String getTitle_y() {
		return title_y;
	}

	public void setTitle_y(String title_y) {
		this.title_y = title_y;
	}

	public String getIntro_x() {
		return intro_x;
	}

	public void setIntro_x(String intro_x) {
		this.intro_x = intro_x;
	}

	public String getIntro_y() {
		return intro_y;
	}

	public void setIntro_y(String intro_y) {
		this.intro_y = intro_y;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * FLAG_ADD, FLAG_NORMAL and FLAG_MORE are the distinct values 1, 2 and 3, so a switch on them
	 * needs a default branch for any other int, such as 0.
	 */
	public static final int  FLAG_ADD = 1;//添加杂志
	public static final int  FLAG_NORMAL = 2;//普通杂志封面
	public static final int  FLAG_MORE = 3;//更多杂志封面

	/**
	 * Leaves out counters, flags, positions and the other image fields, so two covers that differ
	 * only there print the same text.
	 */
	@Override
	public String toString() {
		return "MagazineCover [id=" + id + ", title=" + title + ", group_id="
				+ group_id + ", create_time=" + create_time + ", cover="
				+ cover + "]";
	}



}
