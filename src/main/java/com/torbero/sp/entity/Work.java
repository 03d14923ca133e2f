/*
 * A read-only pair of a work's id and cover, set only by reflection.
 */
package com.torbero.sp.entity;

public class Work {

	private String cover;
	private String id;

	public String getCover() {
		return cover;
	}

	public String getId() {
		return id;
	}
}
