/*
 * Wraps one SimpleUser that can be set but not read back.
 */
package com.torbero.sp.entity;

public class Story {

	private SimpleUser simpleUser;

	public void setSimpleUser(SimpleUser simpleUser) {
		this.simpleUser = simpleUser;
	}
}
