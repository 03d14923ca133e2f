package com.torbero.sp.entity;

import java.util.List;

public class RankGroupSection {

	private String type;
	private String desc;
	private List<GroupEditInfo> list_group;
	private String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setList_group(List<GroupEditInfo> list_group) {
		this.list_group = list_group;
	}

	public void setName(String name) {
		this.name = name;
	}
}
