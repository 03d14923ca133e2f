/*
 * Holds a name, a type and a type_id, all strings, and is Serializable so it can travel in an
 * Intent extra.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class Cooperate implements Serializable {

	private String name;
	private String type;
	private String type_id;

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

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
}
