package com.torbero.sp.entity;

/**
 * Describes one favourite entry: cover, title, intro, a like count as text, update time and an
 * update flag, plus creator and group details that have setters only.
 */
public class MyFavDataInfo {

	private String cover;
	private String id;
	private String intro;
	private String like_num;
	private String title;
	private String update_time;
	/**
	 * has_update starts false, so an entry that never sets it reads as not updated.
	 */
	private boolean has_update;
	private String create_time;
	/**
	 * create_uid and create_user are stored separately; setting one does not fill the other.
	 */
	private String create_uid;
	private CurrentUser create_user;
	/**
	 * group_id and group_name are likewise two plain strings kept apart.
	 */
	private String group_id;
	private String group_name;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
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

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public boolean isHas_update() {
		return has_update;
	}

	public void setHas_update(boolean has_update) {
		this.has_update = has_update;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCreate_uid(String create_uid) {
		this.create_uid = create_uid;
	}

	public void setCreate_user(CurrentUser create_user) {
		this.create_user = create_user;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
