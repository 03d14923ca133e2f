package com.torbero.sp.entity;

import java.util.List;

public class RecommendGroup {

	private String id;
	private boolean is_like;
	private List<DailyItem> list_daily;
	private String logo;
	private String name;
	private String superscript;

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}

	public void setList_daily(List<DailyItem> list_daily) {
		this.list_daily = list_daily;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSuperscript(String superscript) {
		this.superscript = superscript;
	}
}
