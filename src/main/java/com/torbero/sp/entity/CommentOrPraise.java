/*
 * Holds a comment, a praise text, an emoji number, a type string, a time, the acting user and an
 * Info about the item concerned. Unlike CommentDataInfo it is not Serializable.
 */
package com.torbero.sp.entity;

public class CommentOrPraise {

	private CommentDataInfo comment;
	private int emoji;
	private Info info;
	private String praise_str;
	private String time;
	private String type;
	private CurrentUser user;

	public CommentDataInfo getComment() {
		return comment;
	}

	public void setComment(CommentDataInfo comment) {
		this.comment = comment;
	}

	public int getEmoji() {
		return emoji;
	}

	public void setEmoji(int emoji) {
		this.emoji = emoji;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public String getPraise_str() {
		return praise_str;
	}

	public void setPraise_str(String praise_str) {
		this.praise_str = praise_str;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public void setUser(CurrentUser user) {
		this.user = user;
	}

	/**
	 * Info has only getters and no constructor that takes values, so nothing in this class fills
	 * its fields; journal_id and module are kept as strings next to id.
	 */
	public static class Info {
		private String content;
		private String id;
		private String journal_id;
		private String module;
		private String pic;
		private String title;

		public String getContent() {
			return content;
		}

		public String getId() {
			return id;
		}

		public String getJournal_id() {
			return journal_id;
		}

		public String getModule() {
			return module;
		}

		public String getPic() {
			return pic;
		}

		public String getTitle() {
			return title;
		}
	}
}
