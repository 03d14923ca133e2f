/*
 * Describes one department entry: id, name, type code, intro, member count, member users, and
 * flags for which actions the entry offers, such as adding a department or member, opening
 * settings, quitting or deleting. It is a plain Serializable holder with no logic beyond
 * accessors.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape, and any added or
 * removed member makes earlier serialized copies unreadable.
 */
public class DepartmentItem implements Serializable{
	/**
	 * type is a String, so compare it with these codes using equals, not ==.
	 */
	public static final String ADMIN_TYPE = "1";
	public static final String NORMAL_DEPART_TYPE = "0";
	public static final String NORMAL_SET ="2";
	private String id;
	private String name;
	private String type;
	private String intro;
	private boolean add_department;
	private boolean show_set;
	private boolean set_department;
	private boolean quit_department;
	private boolean add_member;
	private String add_member_str;
	/**
	 * Kept on its own; nothing here keeps it equal to the size of users_list.
	 */
	private int member_num;
	private List<SimpleUser> users_list;
	private boolean is_can_delete;//是否可删除
	
	
	
	public boolean isIs_can_delete() {
		return is_can_delete;
	}
	public void setIs_can_delete(boolean is_can_delete) {
		this.is_can_delete = is_can_delete;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}

	public boolean isAdd_department() {
		return add_department;
	}
	public void setAdd_department(boolean add_department) {
		this.add_department = add_department;
	}
	public boolean isShow_set() {
		return show_set;
	}
	public void setShow_set(boolean show_set) {
		this.show_set = show_set;
	}
	public String getAdd_member_str() {
		return add_member_str;
	}
	public void setAdd_member_str(String add_member_str) {
		this.add_member_str = add_member_str;
	}
	public int getMember_num() {
		return member_num;
	}
	public void setMember_num(int member_num) {
		this.member_num = member_num;
	}
	public boolean isAdd_member() {
		return add_member;
	}
	public void setAdd_member(boolean add_member) {
		this.add_member = add_member;
	}
	
	public boolean isSet_department() {
		return set_department;
	}
	public void setSet_department(boolean set_department) {
		this.set_department = set_department;
	}
	public boolean isQuit_department() {
		return quit_department;
	}
	public void setQuit_department(boolean quit_department) {
		this.quit_department = quit_department;
	}
	public List<SimpleUser> getUsers_list() {
		return users_list;
	}
	public void setUsers_list(List<SimpleUser> users_list) {
		this.users_list = users_list;
	}

	
	
	
}
