package com.torbero.sp.entity;

/**
 * Describes a material post with text, picture, time, type, a group object and a group string, an
 * author and a delete permission.
 */
public class Material {

	private String content;
	/**
	 * groupInfo holds a GroupInfo object while group holds a separate string; setting one does not
	 * change the other.
	 */
	private GroupInfo groupInfo;
	private String id;
	private String pic;
	private String time;
	private String title;
	private String type;
	/**
	 * user has a getter only in this class, so it stays null unless filled by other means.
	 */
	private CurrentUser user;
	/**
	 * Starts false until setCanDelete is called.
	 */
	private boolean canDelete;
	private String group;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public CurrentUser getUser() {
		return user;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
