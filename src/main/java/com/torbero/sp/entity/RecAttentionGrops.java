/*
 * Response holder with a flag, a message, area names and a list of Item entries.
 */
package com.torbero.sp.entity;

import java.util.List;

public class RecAttentionGrops {

	public int flag;
	public String msg;
	public List<String> area;
	public List<Item> list;
}
