package com.torbero.sp.entity;

import java.io.Serializable;

public class ShareInfo implements Serializable {

	private String from_group;
	private String id;
	private String img_url;
	private String redirect_url;
	private boolean share_to_outsite_only;
	private String summary;
	private String title;
	private int type;
	private String link_type;
	private String material_type;

	public void setFrom_group(String from_group) {
		this.from_group = from_group;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public void setShare_to_outsite_only(boolean share_to_outsite_only) {
		this.share_to_outsite_only = share_to_outsite_only;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public void setMaterial_type(String material_type) {
		this.material_type = material_type;
	}
}
