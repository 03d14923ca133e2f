/*
 * Holds one contact's name and phone number with a sortLetters string kept for it; the class does
 * not compute sortLetters from the name.
 */
package com.torbero.sp.entity;

public class ContactMember {

	private String name;
	private String phone;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
