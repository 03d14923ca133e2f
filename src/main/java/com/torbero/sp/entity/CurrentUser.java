/*
 * Holds one user's profile as the app receives it: id, login and display names, avatar URLs,
 * counters, location, linked account ids and the user's group. Gson fills the fields from JSON.
 * The JSON key "id" goes to uId, and under Gson's default naming every other key matches its field
 * name as written. The class is Java-serializable, and so is the GroupInfo it holds, whose own
 * owner field is a CurrentUser, so a user and a group can point at each other. The only accessor
 * with logic is isHave_group, which ties the have_group flag to the presence of group.
 */
package com.torbero.sp.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CurrentUser implements Serializable {

	/**
	 * Changing this number makes previously serialized copies fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson reads and writes this field under the key "id", not "uId"; its accessors are getuId and
	 * setuId.
	 */
	@SerializedName("id")
	private String uId;
	private String mobile;
	private String username;
	private String head_pic;
	private String accesskey;
	private String alias_name;
	/**
	 * Gson uses the field name, so the JSON key is "isFocus". The getter is isFocus() but the
	 * setter is setIsFocus, so JavaBeans introspection sees two different properties, "focus" and
	 * "isFocus".
	 */
	private boolean isFocus;
	private int age;
	private String sex;
	private String signature;	
	private String birthday;
	private boolean is_new;		
	private boolean can_talk;
	private int focus_num;//关注数
	private int fans_num;//粉丝数
	/**
	 * Public, unlike its neighbours, so code can assign it directly as well as through
	 * setHead_pic_large; both routes write the same field.
	 */
	public String head_pic_large;
	private String hx_username;
	private String hx_password;
	/**
	 * GroupInfo is Serializable, which Java serialization of this class requires. This can be null
	 * even when have_group is true; see isHave_group.
	 */
	private GroupInfo group;
	/**
	 * Not returned on its own: isHave_group reports it only when group is also non-null.
	 */
	private boolean have_group;
	private String visit_time;//xx小时前访问 标签
	private String deal_type;
	private String star;
	private String coord;//经纬度
	private boolean is_owner;//是否允许编辑
	private int focus_tips_num;//“关注”的tips数量

	private String mind_sex;
	private String city;//城市
	private String province;//省份
	private int emoji;
	private String emoji_str;
	private int pf_type;//1 微信  2 新浪  3 QQ
	private String union;
	private String weiBo;
	private String sina_id;
	private String qq_id;
	private String wx_id;
	private String group_id;
	private String group_name;
	
	private int like_group_num;
	
	
	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	/**
	 * Declared after its accessors; Java lets a method use a field declared later in the class.
	 */
	private String skill;
	public String getEmoji_str() {
		return emoji_str;
	}

	public void setEmoji_str(String emoji_str) {
		this.emoji_str = emoji_str;
	}

	public int getEmoji() {
		return emoji;
	}

	public void setEmoji(int emoji) {
		this.emoji = emoji;
	}

	public int getFocus_tips_num() {
		return focus_tips_num;
	}

	public void setFocus_tips_num(int focus_tips_num) {
		this.focus_tips_num = focus_tips_num;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getPf_type() {
		return pf_type;
	}

	public void setPf_type(int pf_type) {
		this.pf_type = pf_type;
	}

	public String getUnion() {
		return union;
	}

	public void setUnion(String union) {
		this.union = union;
	}

	public String getWeiBo() {
		return weiBo;
	}

	public void setWeiBo(String weiBo) {
		this.weiBo = weiBo;
	}

	public String getMind_sex() {
		return mind_sex;
	}

	public void setMind_sex(String mind_sex) {
		this.mind_sex = mind_sex;
	}

	public String getCoord() {
		return coord;
	}

	public void setCoord(String coord) {
		this.coord = coord;
	}

	public boolean isFocus() {
		return isFocus;
	}

	public void setIsFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	private String supercript;
	private boolean is_member;
	
	/**
	 * Serializing this class also serializes this list, which works only if the runtime list
	 * object is itself serializable; Gson builds an ArrayList for a List field, and ArrayList is
	 * serializable.
	 */
	private List<String> aliasName_list;
	public List<String> getAliasName_list() {
		return aliasName_list;
	}

	public void setAliasName_list(List<String> aliasName_list) {
		this.aliasName_list = aliasName_list;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getWx_id() {
		return wx_id;
	}

	public void setWx_id(String wx_id) {
		this.wx_id = wx_id;
	}

	public boolean isIs_member() {
		return is_member;
	}

	public void setIs_member(boolean is_member) {
		this.is_member = is_member;
	}

	public String getHead_pic_large() {
		return head_pic_large;
	}

	public void setHead_pic_large(String head_pic_large) {
		this.head_pic_large = head_pic_large;
	}

	public String getQq_id() {
		return qq_id;
	}

	public void setQq_id(String qq_id) {
		this.qq_id = qq_id;
	}

	public String getSina_id() {
		return sina_id;
	}

	public void setSina_id(String sina_id) {
		this.sina_id = sina_id;
	}

	public int getLike_group_num() {
		return like_group_num;
	}

	public void setLike_group_num(int like_group_num) {
		this.like_group_num = like_group_num;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public boolean isIs_owner() {
		return is_owner;
	}

	public void setIs_owner(boolean is_owner) {
		this.is_owner = is_owner;
	}

	public String getSupercript() {
		return supercript;
	}

	public void setSupercript(String supercript) {
		this.supercript = supercript;
	}


	public void setAge(int age) {
		this.age = age;
	}
	
	public int getAge() {
		return age;
	}



	public String getVisit_time() {
		return visit_time;
	}

	public void setVisit_time(String visit_time) {
		this.visit_time = visit_time;
	}

	public String getDeal_type() {
		return deal_type;
	}

	public void setDeal_type(String deal_type) {
		this.deal_type = deal_type;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public boolean isIs_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public boolean isCan_talk() {
		return can_talk;
	}

	public void setCan_talk(boolean can_talk) {
		this.can_talk = can_talk;
	}

	public GroupInfo getGroup() {
		return group;
	}

	public void setGroup(GroupInfo group) {
		this.group = group;
	}

	/**
	 * Static, so it reads the class constant and needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

	

	public String getAlias_name() {
		return alias_name;
	}

	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}

	public int getFans_num() {
		return fans_num;
	}

	public void setFans_num(int fans_num) {
		this.fans_num = fans_num;
	}

	public int getFocus_num() {
		return focus_num;
	}

	public void setFocus_num(int focus_num) {
		this.focus_num = focus_num;
	}

	/**
	 * True only when the flag is set and a group object is present. With have_group true and group
	 * null it gives false, and with have_group false and a group set it also gives false. So after
	 * a true result, getGroup() returns a non-null group.
	 */
	public boolean isHave_group() {
		return have_group&&group!=null;
	}

	public void setHave_group(boolean have_group) {
		this.have_group = have_group;
	}

	public String getHx_username() {
		return hx_username;
	}

	public void setHx_username(String hx_username) {
		this.hx_username = hx_username;
	}

	public String getHx_password() {
		return hx_password;
	}

	public void setHx_password(String hx_password) {
		this.hx_password = hx_password;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}


	
}
