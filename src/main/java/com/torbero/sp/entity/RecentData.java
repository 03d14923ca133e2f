/*
 * A mutable pair of a week label and an int value, each with a getter and a setter.
 */
package com.torbero.sp.entity;

public class RecentData {

	private int value;
	private String week;

	public int getValue() {
		return value;
	}

	public String getWeek() {
		return week;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
