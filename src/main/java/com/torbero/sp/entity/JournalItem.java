package com.torbero.sp.entity;

public class JournalItem {

	private Comment commentDataInfo;
	private SimpleUser simpleUser;
	private int type;

	public Comment getCommentDataInfo() {
		return commentDataInfo;
	}

	public void setCommentDataInfo(Comment commentDataInfo) {
		this.commentDataInfo = commentDataInfo;
	}

	public SimpleUser getSimpleUser() {
		return simpleUser;
	}

	public void setSimpleUser(SimpleUser simpleUser) {
		this.simpleUser = simpleUser;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
