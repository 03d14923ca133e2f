package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Models one journal post: author and mentioned users, text, images, links, counts for comments
 * and praise, an optional magazine cover or question, and permission flags. The int type picks how
 * the post is shown, and getAndroid_type passes it through unchanged. A group can be set either as
 * a GroupInfo2 or as a GroupInfo, and both paths store a GroupInfo2. It is Serializable, so for
 * Java serialization of an instance to succeed, every non-null object held in its fields must be
 * Serializable too.
 */
public class Journal implements Serializable {

	private List<SimpleUser> atUsers;
	private String bg;
	/**
	 * comment_num and praise_num are ints that start at 0; their setters store any value given
	 * with no range check.
	 */
	private int comment_num;
	private String content;
	private String create_time;
	private GroupInfo2 groupInfo;
	private String id;
	/**
	 * imageInfos holds per-image details while pics and small_pics hold plain URL strings; nothing
	 * in this class keeps them in step.
	 */
	private List<ImageInfo> imageInfos;
	private String link;
	private String link_type;
	private MagazineCover magazineCover;
	private List<Original> original;
	private String pic;
	private List<String> pics;
	private int praise_num;
	private Question question;
	private String reason;
	private String shareUrl;
	private SimpleUser simpleUser;
	private List<String> small_pics;
	private List<String> tips;
	private String title;
	private int type;
	/**
	 * can_del and can_set_top read false until set.
	 */
	private boolean can_del;
	private boolean can_set_top;
	/**
	 * is_praise and is_top are read through is_praise() and is_top(), not the isX form used for
	 * can_del and can_set_top.
	 */
	private boolean is_praise;
	private boolean is_top;
	private String button_text;
	private InfoExtArr infoExtArr;
	private List<InfoExt> infoExts;
	private boolean is_repond;
	private List<LinkInfo> linkInfos;
	private boolean show_button;
	private String show_type_name;

	/**
	 * The feed's view type of a journal is its type (1 picture, 4 poster, 5 magazine, 6 question).
	 */
	public int getAndroid_type() {
		return type;
	}

	public List<SimpleUser> getAtUsers() {
		return atUsers;
	}

	public void setAtUsers(List<SimpleUser> atUsers) {
		this.atUsers = atUsers;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public GroupInfo2 getGroupInfo() {
		return groupInfo;
	}

	/**
	 * Overloaded with the GroupInfo version below; a bare null argument needs a cast to choose
	 * one, since both overloads accept it.
	 */
	public void setGroupInfo(GroupInfo2 groupInfo) {
		this.groupInfo = groupInfo;
	}

	/**
	 * The older screens parse a GroupInfo; it is kept as a GroupInfo2 made from it.
	 */
	public void setGroupInfo(GroupInfo groupInfo) {
		// A null argument stores null rather than wrapping it, so getGroupInfo then returns null;
		// any other value yields a new GroupInfo2 on each call.
		this.groupInfo = groupInfo == null ? null : new GroupInfo2(groupInfo);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink_type() {
		return link_type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public MagazineCover getMagazineCover() {
		return magazineCover;
	}

	public void setMagazineCover(MagazineCover magazineCover) {
		this.magazineCover = magazineCover;
	}

	public List<Original> getOriginal() {
		return original;
	}

	public void setOriginal(List<Original> original) {
		this.original = original;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Returns the list held, not a copy.
	 */
	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public SimpleUser getSimpleUser() {
		return simpleUser;
	}

	public void setSimpleUser(SimpleUser simpleUser) {
		this.simpleUser = simpleUser;
	}

	public List<String> getSmall_pics() {
		return small_pics;
	}

	public void setSmall_pics(List<String> small_pics) {
		this.small_pics = small_pics;
	}

	public List<String> getTips() {
		return tips;
	}

	public void setTips(List<String> tips) {
		this.tips = tips;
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
		// Changing type also changes what getAndroid_type returns, since both read the same field.
		this.type = type;
	}

	public boolean isCan_del() {
		return can_del;
	}

	public void setCan_del(boolean can_del) {
		this.can_del = can_del;
	}

	public boolean isCan_set_top() {
		return can_set_top;
	}

	public void setCan_set_top(boolean can_set_top) {
		this.can_set_top = can_set_top;
	}

	public boolean is_praise() {
		return is_praise;
	}

	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public boolean is_top() {
		return is_top;
	}

	public void setIs_top(boolean is_top) {
		this.is_top = is_top;
	}

	public void setButton_text(String button_text) {
		this.button_text = button_text;
	}

	public void setInfoExtArr(InfoExtArr infoExtArr) {
		this.infoExtArr = infoExtArr;
	}

	public void setInfoExts(List<InfoExt> infoExts) {
		this.infoExts = infoExts;
	}

	public void setIs_repond(boolean is_repond) {
		this.is_repond = is_repond;
	}

	public void setLinkInfos(List<LinkInfo> linkInfos) {
		this.linkInfos = linkInfos;
	}

	public void setShow_button(boolean show_button) {
		this.show_button = show_button;
	}

	public void setShow_type_name(String show_type_name) {
		this.show_type_name = show_type_name;
	}
}
