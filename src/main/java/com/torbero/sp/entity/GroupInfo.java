/*
 * Holds one group's profile: names, images, location, intro, counters, flags describing the
 * current user's relation to it, the glory and qq_group lists, and the owner. It is
 * Java-serializable and nests a CurrentUser as owner, which may itself hold a GroupInfo, so object
 * graphs can be cyclic; Java serialization writes each object once and links repeats. The only
 * logic is in the SimpleUser overload of setOwner, which copies a few identity fields into a new
 * CurrentUser so the owner is always stored as one type.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

public class GroupInfo implements Serializable {

	/**
	 * Fixed at 1L; changing it makes earlier serialized copies fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String picture;
	private String name;
	/**
	 * Public with no accessors, unlike the other fields.
	 */
	public int type;
	private int like_num;
	private String icon;
	private List<String> qq_group;
	private int publish_num;
	private String back_img;
	private String shareUrl;
	private String province;
	private String city;
	private String owner_name;
	private String weibo;
	private String supercript;
	private String logo;
	private boolean is_like;
	private String intro;
	private String hx_id;
	private String create_time;
	private int member_num;
	private int total;//成员总数
	private int visit_num;
	private boolean is_owner;
	/**
	 * Gson fills fields directly, so a JSON owner object is parsed as a CurrentUser; the setters
	 * below matter only to code that calls them.
	 */
	private CurrentUser owner;
	private String people_number;
	private String build_time;
	private boolean is_beta;
	private String bigLogo;
	private String short_intro;//简介
	/**
	 * gloryJson and qqGroupJosn are strings kept beside the glory and qq_group lists; nothing here
	 * converts one form into the other, so each must be set on its own.
	 */
	private String gloryJson;
	private String qqGroupJosn;
	private boolean is_sign;
	/**
	 * hand_rank and is_member have setters but no getters here.
	 */
	private int hand_rank;
	private boolean is_member;

	public void setHand_rank(int hand_rank) {
		this.hand_rank = hand_rank;
	}

	public void setIs_member(boolean is_member) {
		this.is_member = is_member;
	}
	
	/**
	 * Returns is_sign. Further down, is_like() and isIs_like() both return is_like, so either name
	 * reads the same value.
	 */
	public boolean is_sign() {
		return is_sign;
	}

	public void setIs_sign(boolean is_sign) {
		this.is_sign = is_sign;
	}

	public boolean is_like() {
		return is_like;
	}

	public boolean is_beta() {
		return is_beta;
	}

	public void setIs_beta(boolean is_beta) {
		this.is_beta = is_beta;
	}

	public String getBuild_time() {
		return build_time;
	}

	public void setBuild_time(String build_time) {
		this.build_time = build_time;
	}

	public String getPeople_number() {
		return people_number;
	}

	public void setPeople_number(String people_number) {
		this.people_number = people_number;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getQqGroupJosn() {
		return qqGroupJosn;
	}

	public void setQqGroupJosn(String qqGroupJosn) {
		this.qqGroupJosn = qqGroupJosn;
	}

	public String getGloryJson() {
		return gloryJson;
	}

	public void setGloryJson(String gloryJson) {
		this.gloryJson = gloryJson;
	}

	public String getShort_intro() {
		return short_intro;
	}

	public void setShort_intro(String short_intro) {
		this.short_intro = short_intro;
	}

	public List<String> getQq_group() {
		return qq_group;
	}

	public void setQq_group(List<String> qq_group) {
		this.qq_group = qq_group;
	}
	private List<String> glory ;
	public List<String> getGlory() {
		return glory;
	}

	public void setGlory(List<String> glory) {
		this.glory = glory;
	}



	public int getPublish_num() {
		return publish_num;
	}

	public void setPublish_num(int publish_num) {
		this.publish_num = publish_num;
	}

	public String getBack_img() {
		return back_img;
	}

	public void setBack_img(String back_img) {
		this.back_img = back_img;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getBigLogo() {
		return bigLogo;
	}

	public void setBigLogo(String bigLogo) {
		this.bigLogo = bigLogo;
	}

	public String getSupercript() {
		return supercript;
	}

	public void setSupercript(String supercript) {
		this.supercript = supercript;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public boolean isIs_like() {
		return is_like;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getHx_id() {
		return hx_id;
	}

	public void setHx_id(String hx_id) {
		this.hx_id = hx_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getMember_num() {
		return member_num;
	}

	public void setMember_num(int member_num) {
		this.member_num = member_num;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getVisit_num() {
		return visit_num;
	}

	public void setVisit_num(int visit_num) {
		this.visit_num = visit_num;
	}

	public boolean isIs_owner() {
		return is_owner;
	}

	public void setIs_owner(boolean is_owner) {
		this.is_owner = is_owner;
	}

	public CurrentUser getOwner() {
		return owner;
	}

	/**
	 * With two setOwner overloads, a bare setOwner(null) does not compile, since neither parameter
	 * type is more specific; cast null to the wanted type.
	 */
	public void setOwner(CurrentUser owner) {
		this.owner = owner;
	}

	/**
	 * The older screens parse the owner as a SimpleUser; it is kept as a CurrentUser.
	 */
	public void setOwner(SimpleUser owner) {
		// Copies five fields, so the stored owner has only id, username, head_pic, hx_username and
		// alias_name; every other field keeps its default of null, 0 or false. A null owner throws
		// NullPointerException on the first getter call, before this.owner changes.
		CurrentUser user = new CurrentUser();
		user.setuId(owner.getId());
		user.setUsername(owner.getUsername());
		user.setHead_pic(owner.getHead_pic());
		user.setHx_username(owner.getHx_username());
		user.setAlias_name(owner.getAlias_name());
		// The new object replaces any earlier owner; later changes to the SimpleUser do not reach
		// it.
		this.owner = user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLike_num() {
		return like_num;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Static accessor for the class constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

}
