/*
 * Holds one comment with its authors, counts and flags, and links comments into a thread: reply
 * holds child comments of the same type, and parentComment points back up. cid, mid, parent_id and
 * uid can be set but not read through this class.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

public class CommentDataInfo implements Serializable {

	private String content;
	private String creat_time;
	private CurrentUser from_user;
	private String id;
	private int praise_num;
	/**
	 * reply and reply_num are separate fields; the count is stored as given and is not worked out
	 * from the list.
	 */
	private List<CommentDataInfo> reply;
	private int reply_num;
	private String to_uid;
	private CurrentUser to_user;
	private boolean can_del;
	private boolean is_praise;
	private String cid;
	private String mid;
	/**
	 * Java serialization writes the whole reachable graph, replies and parent included, and
	 * handles the back-links, so a reply that points at its parent does not loop.
	 */
	private CommentDataInfo parentComment;
	private String parent_id;
	private String uid;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreat_time() {
		return creat_time;
	}

	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}

	public CurrentUser getFrom_user() {
		return from_user;
	}

	public void setFrom_user(CurrentUser from_user) {
		this.from_user = from_user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public List<CommentDataInfo> getReply() {
		return reply;
	}

	public void setReply(List<CommentDataInfo> reply) {
		this.reply = reply;
	}

	public int getReply_num() {
		return reply_num;
	}

	public void setReply_num(int reply_num) {
		this.reply_num = reply_num;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public CurrentUser getTo_user() {
		return to_user;
	}

	public void setTo_user(CurrentUser to_user) {
		this.to_user = to_user;
	}

	public boolean isCan_del() {
		return can_del;
	}

	public void setCan_del(boolean can_del) {
		this.can_del = can_del;
	}

	/**
	 * This getter keeps the field's name rather than the usual isXxx form.
	 */
	public boolean is_praise() {
		return is_praise;
	}

	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public CommentDataInfo getParentComment() {
		return parentComment;
	}

	public void setParentComment(CommentDataInfo parentComment) {
		this.parentComment = parentComment;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
