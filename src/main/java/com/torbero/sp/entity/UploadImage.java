package com.torbero.sp.entity;

import java.io.Serializable;

public class UploadImage implements Serializable {

	private boolean is_from_edit;
	private boolean is_local;
	private String url_big;

	public void setIs_from_edit(boolean is_from_edit) {
		this.is_from_edit = is_from_edit;
	}

	public void setIs_local(boolean is_local) {
		this.is_local = is_local;
	}

	public void setUrl_big(String url_big) {
		this.url_big = url_big;
	}
}
