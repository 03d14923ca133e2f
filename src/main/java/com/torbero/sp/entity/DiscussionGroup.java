/*
 * Holds one discussion group's details, its permission flags for the current user and its member
 * list, and can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle fields in the same order: nine strings, then four booleans stored as
 * bytes, then the typed member list. CREATOR calls that constructor to rebuild an instance. Counts
 * such as member_num and total are Strings here.
 */
package com.torbero.sp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DiscussionGroup implements Parcelable {
	private String id;
	private String name;
	private String logo;
	private String create_time;
	private String member_num;
	private String owner;
	private String hx_id;
	private String type;
	private String total;
	private boolean is_edit_icon;// 是否可以修改群头像
	private boolean is_edit_name;// 是否可以修改群名
	private boolean is_owner;// 是否是群主
	private boolean is_member;// 是否是群成员
	/**
	 * Written with writeTypedList and read back with Member.CREATOR; a null list is written as a
	 * length of -1 and comes back as null.
	 */
	private ArrayList<Member> member_list;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public boolean isIs_edit_icon() {
		return is_edit_icon;
	}

	public void setIs_edit_icon(boolean is_edit_icon) {
		this.is_edit_icon = is_edit_icon;
	}

	public boolean isIs_edit_name() {
		return is_edit_name;
	}

	public void setIs_edit_name(boolean is_edit_name) {
		this.is_edit_name = is_edit_name;
	}

	public boolean isIs_owner() {
		return is_owner;
	}

	public void setIs_owner(boolean is_owner) {
		this.is_owner = is_owner;
	}

	public boolean isIs_member() {
		return is_member;
	}

	public void setIs_member(boolean is_member) {
		this.is_member = is_member;
	}

	public ArrayList<Member> getMember_list() {
		return member_list;
	}

	public void setMember_list(ArrayList<Member> member_list) {
		this.member_list = member_list;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getMember_num() {
		return member_num;
	}

	public void setMember_num(String member_num) {
		this.member_num = member_num;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getHx_id() {
		return hx_id;
	}

	public void setHx_id(String hx_id) {
		this.hx_id = hx_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field added here must be read at the same point in the Parcel constructor; a
		// mismatch shifts every later read onto the wrong value.
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.logo);
		dest.writeString(this.create_time);
		dest.writeString(this.member_num);
		dest.writeString(this.owner);
		dest.writeString(this.hx_id);
		dest.writeString(this.type);
		dest.writeString(this.total);
		// Each boolean becomes one byte, 1 or 0. The constructor turns it back with readByte() !=
		// 0, so true writes 1 and reads back as true.
		dest.writeByte(this.is_edit_icon ? (byte) 1 : (byte) 0);
		dest.writeByte(this.is_edit_name ? (byte) 1 : (byte) 0);
		dest.writeByte(this.is_owner ? (byte) 1 : (byte) 0);
		dest.writeByte(this.is_member ? (byte) 1 : (byte) 0);
		dest.writeTypedList(member_list);
	}

	/**
	 * Declaring the Parcel constructor removes Java's implicit default one, so this keeps an empty
	 * instance available to callers.
	 */
	public DiscussionGroup() {
	}

	/**
	 * Reads in exactly writeToParcel's order; only CREATOR, subclasses and same-package code can
	 * call it.
	 */
	protected DiscussionGroup(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.logo = in.readString();
		this.create_time = in.readString();
		this.member_num = in.readString();
		this.owner = in.readString();
		this.hx_id = in.readString();
		this.type = in.readString();
		this.total = in.readString();
		this.is_edit_icon = in.readByte() != 0;
		this.is_edit_name = in.readByte() != 0;
		this.is_owner = in.readByte() != 0;
		this.is_member = in.readByte() != 0;
		this.member_list = in.createTypedArrayList(Member.CREATOR);
	}

	public static final Parcelable.Creator<DiscussionGroup> CREATOR = new Parcelable.Creator<DiscussionGroup>() {
		@Override
		public DiscussionGroup createFromParcel(Parcel source) {
			return new DiscussionGroup(source);
		}

		@Override
		public DiscussionGroup[] newArray(int size) {
			return new DiscussionGroup[size];
		}
	};
}
