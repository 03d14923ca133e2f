/*
 * A serializable skill with key, name and an int value, plus a list of nested Type entries that
 * each hold a type_name. Only value can be changed once the object exists.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

public class Skill implements Serializable {

	private String key;
	private String name;
	private List<Type> type;
	private int value;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public List<Type> getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * It must be Serializable itself; otherwise serializing a Skill whose list holds Type entries
	 * fails with NotSerializableException.
	 */
	public static class Type implements Serializable {
		private String type_name;

		public String getType_name() {
			return type_name;
		}
	}
}
