/*
 * Holds one question as a serializable bean: its text, the CurrentUser who asked it, its list of
 * answers and an answer count that is kept as a string rather than a number.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

	/**
	 * The count is text, so a caller must parse it before doing arithmetic with it.
	 */
	private String answer_num;
	private String content;
	private List<Answer> listAnswer;
	private CurrentUser user;
	/**
	 * create_time, group_id and id can only be set; this class has no getter for any of them.
	 */
	private String create_time;
	private String group_id;
	private String id;

	public String getAnswer_num() {
		return answer_num;
	}

	public void setAnswer_num(String answer_num) {
		this.answer_num = answer_num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Answer> getListAnswer() {
		return listAnswer;
	}

	public void setListAnswer(List<Answer> listAnswer) {
		this.listAnswer = listAnswer;
	}

	public CurrentUser getUser() {
		return user;
	}

	public void setUser(CurrentUser user) {
		this.user = user;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
