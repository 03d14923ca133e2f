/*
 * Holds one face of an emotion pack: its url, file, id and name, of which only url can be read
 * back. It is Serializable so it can be carried in EmotionItem.faces_list.
 */
package com.torbero.sp.entity;

import java.io.Serializable;

public class FacesItem implements Serializable {

	private String url;
	private String file;
	private String id;
	private String name;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
