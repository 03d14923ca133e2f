/*
 * Holds an award's name and time, both as strings, and is Serializable so it can be passed in an
 * Intent or Bundle.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class Award implements Serializable {

	private String name;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
