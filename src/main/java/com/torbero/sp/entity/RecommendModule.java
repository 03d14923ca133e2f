/*
 * A read-only holder of one title, which only reflection can set.
 */
package com.torbero.sp.entity;

public class RecommendModule {

	private String title;

	public String getTitle() {
		return title;
	}

}
