/*
 * Holds one contact or group member and passes it between Android components as a Parcelable. The
 * server fields go through writeToParcel and the Parcel constructor in one fixed order. The
 * local-only fields (isSelect, type, title and alias_names) stay in memory only, so they come back
 * as false, 0 or null after a parcel round trip. The type codes let one list mix recent contacts,
 * group members, title rows and existing entries.
 */
package com.torbero.sp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Member implements Parcelable {

    /**
     * Row codes stored in type. Because 0 is the int default, a Member from the no-argument
     * constructor or from a Parcel counts as TYPE_RECENT.
     */
    public static final int TYPE_RECENT = 0;
    public static final int TYPE_GROUP_USER = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_EXIST = 3;
    public static final int TYPE_SINGLE = 4;    // 私聊
    public static final int TYPE_MULTI = 5; //群聊


    /**
     * Starts as "0" so hashCode can parse it before any id is set; a fresh Member hashes to 0.
     */
    private String id = "0";
    private String username;
    private String head_pic;
    private String hx_username;
    private String alias_name;
    private String signature;
    private String group_id;
    private String superscript;
    private String head_pic_big;
    private boolean is_owner;
    private boolean in_discussion;

    public String getAlias_names() {
        return alias_names;
    }

    public void setAlias_names(String alias_names) {
        this.alias_names = alias_names;
    }

    /**
     * This is a separate field from alias_name. It is not written to the Parcel, so it reads back
     * as null after unparceling.
     */
    private String alias_names;

    public boolean isIs_owner() {
        return is_owner;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    /*==========仅供本地使用==========*/
    private boolean isSelect;
    /**
     * Not parceled, so it returns to 0 after a round trip. Codes 4 and 5 come from TYPE_SINGLE and
     * TYPE_MULTI above.
     */
    private int type;   // 0:最近联系人 1：群成员 2：标题 3：已存在

    public Member() {
        super();
    }

    /**
     * Sets only the row code. Every data field keeps its default, and id stays "0".
     */
    public Member(int type) {
        super();
        this.type = type;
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
     * Local display text that is not parceled and is null after unparceling.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public boolean isIn_discussion() {
        return in_discussion;
    }

    public void setIn_discussion(boolean in_discussion) {
        this.in_discussion = in_discussion;
    }

    /**
     * Uses the numeric id as the hash, so id "42" gives 42. The id must be decimal text that fits
     * in an int, because Integer.parseInt throws NumberFormatException for null, empty,
     * non-numeric or out-of-range text. equals is not overridden, so hash collections still match
     * Members by identity.
     */
    @Override
    public int hashCode() {
        return Integer.parseInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine strings, then the two flags as byte 1 or 0. Parcel values carry no names, so the
     * constructor below must read them in this exact order, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeString(this.head_pic);
        dest.writeString(this.hx_username);
        dest.writeString(this.alias_name);
        dest.writeString(this.signature);
        dest.writeString(this.group_id);
        dest.writeString(this.superscript);
        dest.writeString(this.head_pic_big);
        dest.writeByte(is_owner ? (byte) 1 : (byte) 0);
        dest.writeByte(in_discussion ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in writeToParcel's order, and any nonzero byte counts as true. Fields that are not
     * parceled keep their Java defaults.
     */
    protected Member(Parcel in) {
        this.id = in.readString();
        this.username = in.readString();
        this.head_pic = in.readString();
        this.hx_username = in.readString();
        this.alias_name = in.readString();
        this.signature = in.readString();
        this.group_id = in.readString();
        this.superscript = in.readString();
        this.head_pic_big = in.readString();
        this.is_owner = in.readByte() != 0;
        this.in_discussion = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild Members from a Parcel, and calls newArray when it needs a
     * typed array.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
