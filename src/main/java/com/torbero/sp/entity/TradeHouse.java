/*
 * One serializable trade item: its text fields, an int type, a price and the user's my_money, both
 * held as strings, and a canPay flag. Every field has a getter and a setter.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class TradeHouse implements Serializable {

	private String content;
	private String id;
	private String name;
	private String pic;
	/**
	 * The price is a string. Before comparing it with my_money, parse both to numbers, because as
	 * strings "9" sorts after "10".
	 */
	private String price;
	private String title;
	private int type;
	private String url;
	/**
	 * canPay is stored as given; nothing here derives it from price and my_money.
	 */
	private boolean canPay;
	private String my_money;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCanPay() {
		return canPay;
	}

	public void setCanPay(boolean canPay) {
		this.canPay = canPay;
	}

	public String getMy_money() {
		return my_money;
	}

	public void setMy_money(String my_money) {
		this.my_money = my_money;
	}
}
