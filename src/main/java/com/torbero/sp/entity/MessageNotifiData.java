package com.torbero.sp.entity;

import java.io.Serializable;

/**
 * Holds one notification message: its type as both an int and text, the acting and handling users,
 * a group, ids of related content, daily and question entries, a reason, a state and several
 * times. It is Serializable, so for Java serialization the CurrentUser and GroupInfo objects it
 * refers to must be Serializable as well.
 */
public class MessageNotifiData implements Serializable {

	private String cont;
	private String content_id;
	private String daily_id;
	/**
	 * deal_user and deal_uid are stored separately; setDeal_user does not fill deal_uid.
	 */
	private CurrentUser deal_user;
	private GroupInfo group;
	private String id;
	private String obj_type;
	private String question_id;
	private String reason;
	private String show_time;
	private String state;
	private String to_type;
	/**
	 * type is an int while type_str holds text; the setters do not keep the two in step.
	 */
	private int type;
	private String type_str;
	/**
	 * user and uid are likewise separate, so setting one leaves the other unchanged.
	 */
	private CurrentUser user;
	private String apply_time;
	/**
	 * Starts false and has a setter only.
	 */
	private boolean cal_del;
	private String deal_time;
	private String deal_uid;
	/**
	 * group_id is a separate string from the group object, so setting one leaves the other as it
	 * was.
	 */
	private String group_id;
	private String to_uid;
	private String uid;

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getDaily_id() {
		return daily_id;
	}

	public void setDaily_id(String daily_id) {
		this.daily_id = daily_id;
	}

	public CurrentUser getDeal_user() {
		return deal_user;
	}

	public void setDeal_user(CurrentUser deal_user) {
		this.deal_user = deal_user;
	}

	public GroupInfo getGroup() {
		return group;
	}

	public void setGroup(GroupInfo group) {
		this.group = group;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObj_type() {
		return obj_type;
	}

	public void setObj_type(String obj_type) {
		this.obj_type = obj_type;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getShow_time() {
		return show_time;
	}

	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTo_type() {
		return to_type;
	}

	public void setTo_type(String to_type) {
		this.to_type = to_type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getType_str() {
		return type_str;
	}

	public void setType_str(String type_str) {
		this.type_str = type_str;
	}

	public CurrentUser getUser() {
		return user;
	}

	public void setUser(CurrentUser user) {
		this.user = user;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public void setCal_del(boolean cal_del) {
		this.cal_del = cal_del;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	public void setDeal_uid(String deal_uid) {
		this.deal_uid = deal_uid;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
