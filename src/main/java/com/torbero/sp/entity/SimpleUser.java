/*
 * Holds a user's identity, profile details and group-role flags, and is Serializable so it can be
 * passed whole. The JSON constructor fills only the core identity fields from a server object.
 * Every other field, such as the profile text, roles and selection state, is set only through
 * setters and otherwise stays null, false or 0. The type field reuses the row codes in its
 * comment, and TYPE_SINGLE and TYPE_MULTI are defined here.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Java serialization covers every field, including alias_name_list, so any list stored there must
 * itself be serializable.
 */
public class SimpleUser implements Serializable {

    private String id;
    private String username;
    private String head_pic;
    private String hx_username;

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    private String cn;

    private String alias_name;
    private String signature;
    private String group_id;
    private String group_name;
    private String superscript;
    private String head_pic_big;
    /**
     * This flag is separate from is_group_owner below. The JSON constructor sets only is_owner.
     */
    private boolean is_owner;
    private boolean in_discussion;

    private boolean is_group_manager;
    private boolean is_group_owner;
    private boolean is_member;

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    private String adress;


    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    private String depart;
    private String contact;
    private String free_time;
    private String skill;
    private String intro;
    private String age;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    private String score;
    private String sex;

    public List<String> getAlias_name_list() {
        return alias_name_list;
    }

    public void setAlias_name_list(List<String> alias_name_list) {
        this.alias_name_list = alias_name_list;
    }

    private List<String> alias_name_list;

    public boolean isIs_owner() {
        return is_owner;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }
    private boolean isSelect;

    /**
     * Stays 0, the first code in the comment, until setType is called.
     */
    private int type;   // 0:最近联系人 1：群成员 2：标题 3：已存在
    /**
     * Only codes 4 and 5 have constants here; codes 0 to 3 exist only in the comment on type.
     */
    public static final int TYPE_SINGLE = 4;    // 私聊
    public static final int TYPE_MULTI = 5; //群聊

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFree_time() {
        return free_time;
    }

    public void setFree_time(String free_time) {
        this.free_time = free_time;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isIn_discussion() {
        return in_discussion;
    }

    public void setIn_discussion(boolean in_discussion) {
        this.in_discussion = in_discussion;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * userJson must be non-null. optString returns an empty string for a missing key, and it turns
     * present values into text. For example, {"id":7} gives id "7" and username "", and optBoolean
     * gives false for a missing is_owner. superscript, head_pic_big and every other field stay
     * unset.
     */
    public SimpleUser(JSONObject userJson) {
        super();
        this.id = userJson.optString("id");
        this.username = userJson.optString("username");
        this.head_pic = userJson.optString("head_pic");
        this.hx_username = userJson.optString("hx_username");
        this.alias_name = userJson.optString("alias_name");
        this.signature = userJson.optString("signature");
        this.group_id = userJson.optString("group_id");
        this.group_name = userJson.optString("group_name");
        this.is_owner = userJson.optBoolean("is_owner");
    }
    public String getGroup_role() {
        return group_role;
    }

    public void setGroup_role(String group_role) {
        this.group_role = group_role;
    }

    /**
     * Free-form role text held apart from the boolean role flags. The JSON constructor does not
     * fill it.
     */
    private String group_role;  //用户房间权限

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    /**
     * Leaves every field null, false or 0, including id.
     */
    public SimpleUser() {
        super();

    }
    public boolean isIs_member() {
        return is_member;
    }

    public void setIs_member(boolean is_member) {
        this.is_member = is_member;
    }
    public boolean isIs_group_manager() {
        return is_group_manager;
    }

    public void setIs_group_manager(boolean is_group_manager) {
        this.is_group_manager = is_group_manager;
    }

    public boolean isIs_group_owner() {
        return is_group_owner;
    }

    public void setIs_group_owner(boolean is_group_owner) {
        this.is_group_owner = is_group_owner;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getHx_username() {
        return hx_username;
    }

    public void setHx_username(String hx_username) {
        this.hx_username = hx_username;
    }

    public String getAlias_name() {
        return alias_name;
    }

    public void setAlias_name(String alias_name) {
        this.alias_name = alias_name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getSuperscript() {
        return superscript;
    }

    public void setSuperscript(String superscript) {
        this.superscript = superscript;
    }

    public String getHead_pic_big() {
        return head_pic_big;
    }

    public void setHead_pic_big(String head_pic_big) {
        this.head_pic_big = head_pic_big;
    }

}
