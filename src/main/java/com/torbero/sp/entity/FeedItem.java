package com.torbero.sp.entity;

public class FeedItem {

	public String a;
	public String b;
	public String c;
	public String d;
	public String e;
	public int f;
	public int g;
	public String h;
	public String i;
	public StorageInfo j;
	public String k;
	public String l;
}
