/*
 * One system message that mixes plain strings and ints with nested entities: a Content, a Daily,
 * the sending CurrentUser, a MagazineCover and a Material. Every field except question_id has both
 * a getter and a setter. The setters are independent, so nothing keeps related fields in step,
 * such as daily with daily_id, or the nested objects with the top-level title and pic.
 */
package com.torbero.sp.entity;

public class SysMsgDataInfo {

	/**
	 * cont is plain text, separate from content below, which holds a whole Content object. Setting
	 * one does not touch the other.
	 */
	private String cont;
	private Content content;
	private Daily daily;
	/**
	 * This id string is stored beside the daily object, and changing either one leaves the other
	 * unchanged.
	 */
	private String daily_id;
	private CurrentUser from_user;
	private String group_id;
	private String icon;
	private String id;
	private MagazineCover journal;
	private String msg_type;
	/**
	 * newType and to_type are ints that stay 0 until they are set, so 0 cannot be told apart from
	 * "never set".
	 */
	private int newType;
	private String pic;
	private Material storage;
	private String time;
	private String title;
	private int to_type;
	private String url;
	/**
	 * question_id is write-only here; no getter in this class returns it.
	 */
	private String question_id;

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public Daily getDaily() {
		return daily;
	}

	public void setDaily(Daily daily) {
		this.daily = daily;
	}

	public String getDaily_id() {
		return daily_id;
	}

	public void setDaily_id(String daily_id) {
		this.daily_id = daily_id;
	}

	public CurrentUser getFrom_user() {
		return from_user;
	}

	public void setFrom_user(CurrentUser from_user) {
		this.from_user = from_user;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MagazineCover getJournal() {
		return journal;
	}

	public void setJournal(MagazineCover journal) {
		this.journal = journal;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public int getNewType() {
		return newType;
	}

	public void setNewType(int newType) {
		this.newType = newType;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public Material getStorage() {
		return storage;
	}

	public void setStorage(Material storage) {
		this.storage = storage;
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

	public int getTo_type() {
		return to_type;
	}

	public void setTo_type(int to_type) {
		this.to_type = to_type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}
}
