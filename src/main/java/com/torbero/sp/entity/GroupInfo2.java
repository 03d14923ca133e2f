/*
 * Holds one group's profile, membership flags and level progress as a plain serializable bean,
 * filled and read through its accessors. Most accessors store or return the field unchanged, while
 * getProvince turns an empty province into "" and toString prints only a fixed subset. A second
 * constructor seeds a new instance from a GroupInfo, copying seven fields and leaving the rest at
 * Java defaults. The level fields at the end do not depend on the profile fields, and no range
 * checks are applied to any of them.
 */
package com.torbero.sp.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also writes its lists and SimpleUser references, so any non-null element
 * that is not Serializable makes writeObject throw NotSerializableException.
 */
public class GroupInfo2 implements Serializable {

	private String beta_clans_url;
	private boolean no_exp;
	public String getBeta_clans_url() {
		return beta_clans_url;
	}
	public void setBeta_clans_url(String beta_clans_url) {
		this.beta_clans_url = beta_clans_url;
	}
	public boolean isNo_exp() {
		return no_exp;
	}
	public void setNo_exp(boolean no_exp) {
		this.no_exp = no_exp;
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
	/**
	 * Reads is_beta without a get or is prefix, as is_sign, is_like, is_member and is_owner also
	 * do; is_like, is_member and is_owner also have isIs_ getters further down that return the
	 * same field.
	 */
	public boolean is_beta() {
		return is_beta;
	}
	public void setIs_beta(boolean is_beta) {
		this.is_beta = is_beta;
	}
	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this object;
	 * getQq_group and getGlory behave the same way.
	 */
	public List<SimpleUser> getMembers() {
		return members;
	}
	/**
	 * Keeps the caller's list reference rather than a copy; passing null makes getMembers return
	 * null.
	 */
	public void setMembers(List<SimpleUser> members) {
		this.members = members;
	}
	public int getContent_num() {
		return content_num;
	}
	public void setContent_num(int content_num) {
		this.content_num = content_num;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getShort_intro() {
		return short_intro;
	}
	public void setShort_intro(String short_intro) {
		this.short_intro = short_intro;
	}
	public boolean is_sign() {
		return is_sign;
	}
	public void setIs_sign(boolean is_sign) {
		this.is_sign = is_sign;
	}
	public String getWeibo() {
		return weibo;
	}
	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
	public boolean is_like() {
		return is_like;
	}
	public boolean is_member() {
		return is_member;
	}
	public boolean is_owner() {
		return is_owner;
	}
	public List<String> getQq_group() {
		return qq_group;
	}
	public void setQq_group(List<String> qq_group) {
		this.qq_group = qq_group;
	}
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
	public void setBack_img(String back_img) {
		this.back_img = back_img;
	}
	
	public String getBack_img() {
		return back_img;
	}
	/**
	 * build_time and people_number are kept as strings exactly as received, with no parsing or
	 * validation here.
	 */
	private String build_time;
	
	private String people_number;
	
	private List<String> glory; //荣誉及其他信息
	private List<SimpleUser> members;//成员(部落)
	private int content_num;
	
	/**
	 * The int counters default to 0 when never set, so a real zero cannot be told apart from a
	 * missing value.
	 */
	private int user_sign_num;//签名数
	private String address;
	private String short_intro;
	private boolean is_sign;
	private String weibo;//微博号
	private int publish_num;//文章数
	private boolean is_like;
	private boolean is_beta;
	private boolean is_member;//是否为本会员
	private boolean is_owner;//是否是刊主
	private List<String> qq_group;//QQ群
	private String id;
	private String name;
	private String logo;
	private String intro;
	private String hx_id;
	private String back_img;//背景图
	private int like_num;
	private String like_user;
	private int member_num;
	private int total;
	private int visit_num;
	private String superscript;
	private String update_time;
	private int hand_rank;
	/**
	 * owner is a single SimpleUser kept apart from the members list; nothing here keeps it inside
	 * members or in step with is_owner.
	 */
	private SimpleUser owner;
	
	private String share_url;
	
	private String city;
	
	private String province;
	
	private String logo_big;



	
	
	public int getUser_sign_num() {
		return user_sign_num;
	}

	public void setUser_sign_num(int user_sign_num) {
		this.user_sign_num = user_sign_num;
	}

	public String getCity() {
		return TextUtils.isEmpty(province)?"":city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so callers can concatenate the result without a
	 * null check; any other value comes back unchanged.
	 */
	public String getProvince() {
		return TextUtils.isEmpty(province)?"":province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getShare_url() {
		return share_url;
	}
	
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	
	public SimpleUser getOwner() {
		return owner;
	}

	public void setOwner(SimpleUser owner) {
		this.owner = owner;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public int getLike_num() {
		return like_num;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}

	public String getLike_user() {
		return like_user;
	}

	public void setLike_user(String like_user) {
		this.like_user = like_user;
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

	public String getSuperscript() {
		return superscript;
	}

	public void setSuperscript(String superscript) {
		this.superscript = superscript;
	}
	
	

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public int getHand_rank() {
		return hand_rank;
	}

	public void setHand_rank(int hand_rank) {
		this.hand_rank = hand_rank;
	}

	/**
	 * Any change made through setIs_like is seen both here and by is_like().
	 */
	public boolean isIs_like() {
		return is_like;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}
	
	public String getLogo_big() {
		return logo_big;
	}

	public void setLogo_big(String logo_big) {
		this.logo_big = logo_big;
	}

	
	public boolean isIs_member() {
		return is_member;
	}

	public void setIs_member(boolean is_member) {
		this.is_member = is_member;
	}
	
	public boolean isIs_owner() {
		return is_owner;
	}

	public void setIs_owner(boolean is_owner) {
		this.is_owner = is_owner;
	}

	/**
	 * Prints only identity, like, count, rank and membership fields, leaving out profile text,
	 * lists, location and level data; hand_rank appears under the label "rank".
	 */
	@Override
	public String toString() {
		return "GroupInfo2 [id=" + id + ", name=" + name + ", logo=" + logo
				+ ", intro=" + intro + ", hx_id=" + hx_id + ", like_num="
				+ like_num + ", like_user=" + like_user + ", member_num="
				+ member_num + ", total=" + total + ", visit_num=" + visit_num
				+ ", superscript=" + superscript + ", update_time="
				+ update_time + ", rank=" + hand_rank + ", is_like=" + is_like
				+ ", logo_big=" + logo_big + ", is_member=" + is_member
				+ ", is_owner=" + is_owner + "]";
	}

	/**
	 * Leaves every field at its Java default (null, 0 or false) for callers that fill the object
	 * through setters.
	 */
	public GroupInfo2(){
		
	}
	/**
	 * Copies id, name, logo, intro, like_num, short_intro and superscript, and every other field
	 * keeps its default, so getMembers() returns null and getProvince() returns "". A null
	 * groupInfo throws NullPointerException on the first getter call.
	 */
	public GroupInfo2(GroupInfo groupInfo){
		
		this.id = groupInfo.getId();
		this.name = groupInfo.getName();
		this.logo = groupInfo.getLogo();
		this.intro = groupInfo.getIntro();
		this.like_num = groupInfo.getLike_num();
		this.short_intro = groupInfo.getShort_intro();
		// The source getter is spelled getSupercript, while this class's field is superscript.
		this.superscript = groupInfo.getSupercript();
		
		
		
	}

	// Level and rank figures (missions and rank lists); oldExp and old_level_percent hold the
	// start point of the level animation.
	public int position;
	private int exp;
	private int level_percent;
	private int money;
	private int new_level;
	/**
	 * next_level is a String while new_level is an int, so the two cannot be compared without a
	 * conversion.
	 */
	private String next_level;
	private int next_level_exp;
	private int now_level_exp;
	private int oldExp;
	private int old_level_percent;
	/**
	 * ranking, week_exp, my_group and is_orange have getters but no setters, and no code in this
	 * class assigns them.
	 */
	private String ranking;
	private String week_exp;
	private boolean my_group;
	private boolean is_orange;
	public int getExp() {
		return exp;
	}
	public void setExp(int exp) {
		this.exp = exp;
	}
	public int getLevel_percent() {
		return level_percent;
	}
	public void setLevel_percent(int level_percent) {
		this.level_percent = level_percent;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getNew_level() {
		return new_level;
	}
	public void setNew_level(int new_level) {
		this.new_level = new_level;
	}
	public String getNext_level() {
		return next_level;
	}
	public void setNext_level(String next_level) {
		this.next_level = next_level;
	}
	public int getNext_level_exp() {
		return next_level_exp;
	}
	public void setNext_level_exp(int next_level_exp) {
		this.next_level_exp = next_level_exp;
	}
	public int getNow_level_exp() {
		return now_level_exp;
	}
	public void setNow_level_exp(int now_level_exp) {
		this.now_level_exp = now_level_exp;
	}
	public int getOldExp() {
		return oldExp;
	}
	public void setOldExp(int oldExp) {
		this.oldExp = oldExp;
	}
	public int getOld_level_percent() {
		return old_level_percent;
	}
	public void setOld_level_percent(int old_level_percent) {
		this.old_level_percent = old_level_percent;
	}
	public String getRanking() {
		return ranking;
	}
	public String getWeek_exp() {
		return week_exp;
	}
	public boolean isMy_group() {
		return my_group;
	}
	public boolean is_orange() {
		return is_orange;
	}
}
