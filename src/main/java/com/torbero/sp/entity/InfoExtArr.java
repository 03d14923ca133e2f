/*
 * Carries one goods entry's name, link and price as strings, so any numeric use of the price must
 * parse it first.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class InfoExtArr implements Serializable {

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_link(String goods_link) {
		this.goods_link = goods_link;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	/**
	 * All three fields stay null until their setters run.
	 */
	private String goods_name;
	private String goods_link;
	private String goods_price;

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_link() {
		return goods_link;
	}

	public String getGoods_price() {
		return goods_price;
	}

}
