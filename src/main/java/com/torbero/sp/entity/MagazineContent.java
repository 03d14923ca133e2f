package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Models one magazine page: its items, owner and editor, cover, counts, share link, title, type
 * and day and month text, plus edit, delete and praise flags. There is no no-argument constructor;
 * a page is made either from a type or as a copy of another page. The copy constructor assigns
 * each field one by one, so the users list and every referenced object, such as the SimpleUser and
 * MagazineCover values, are shared with the source rather than duplicated.
 */
public class MagazineContent implements Serializable {

	private int comment_num;
	private List<MagazineContentItem> content;
	private SimpleUser editUser;
	private String id;
	private String journal;
	private MagazineCover magazineCover;
	private SimpleUser owner;
	private String pic;
	private int praise_num;
	private String share_url;
	private String title;
	private int type;
	private List<SimpleUser> users;
	private boolean delete;
	private boolean edit;
	private boolean is_praise;
	private String day;
	private String month;

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	/**
	 * Returns the stored list itself, so edits a caller makes reach every page that shares it.
	 */
	public List<MagazineContentItem> getContent() {
		return content;
	}

	public void setContent(List<MagazineContentItem> content) {
		this.content = content;
	}

	public SimpleUser getEditUser() {
		return editUser;
	}

	public void setEditUser(SimpleUser editUser) {
		this.editUser = editUser;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJournal() {
		return journal;
	}

	public void setJournal(String journal) {
		this.journal = journal;
	}

	public MagazineCover getMagazineCover() {
		return magazineCover;
	}

	public void setMagazineCover(MagazineCover magazineCover) {
		this.magazineCover = magazineCover;
	}

	public SimpleUser getOwner() {
		return owner;
	}

	public void setOwner(SimpleUser owner) {
		this.owner = owner;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<SimpleUser> getUsers() {
		return users;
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

	public boolean isIs_praise() {
		return is_praise;
	}

	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Sets only type; every other field starts as null, 0 or false.
	 */
	public MagazineContent(int type) {
		this.type = type;
	}

	/**
	 * A copy of another page; the item list is shared until setContent replaces it.
	 */
	public MagazineContent(MagazineContent other) {
		// Adding a field to the class means adding a line here too, or copies will leave that
		// field at its default.
		this.comment_num = other.comment_num;
		this.content = other.content;
		this.editUser = other.editUser;
		this.id = other.id;
		this.journal = other.journal;
		this.magazineCover = other.magazineCover;
		this.owner = other.owner;
		this.pic = other.pic;
		this.praise_num = other.praise_num;
		this.share_url = other.share_url;
		this.title = other.title;
		this.type = other.type;
		// users has no setter in this class, so this line is how its value carries over, and the
		// copy and the source then hold the same list.
		this.users = other.users;
		this.delete = other.delete;
		this.edit = other.edit;
		this.is_praise = other.is_praise;
		this.day = other.day;
		this.month = other.month;
	}
}
