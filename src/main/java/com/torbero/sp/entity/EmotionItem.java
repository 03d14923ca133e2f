/*
 * Holds one emotion pack: its name, description, icon, download url, id, downloadType string and
 * the faces in it. EmotionsDownLoadDetial shows its icon, name and desc, allows a download only
 * when downloadType is "1", and matches progress broadcasts against id.
 */
package com.torbero.sp.entity;

import java.io.Serializable;
import java.util.List;

public class EmotionItem implements Serializable {

	private String desc;
	private String downloadType;
	private String icon;
	private String id;
	private String name;
	private String url;
	/**
	 * cover, filesize, gif, head, num and size have setters only.
	 */
	private String cover;
	/**
	 * Serializing an item also writes faces_list, so both the list object and each FacesItem must
	 * be Serializable; FacesItem is.
	 */
	private List<FacesItem> faces_list;
	private String filesize;
	private boolean gif;
	private String head;
	private int num;
	private String size;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setFaces_list(List<FacesItem> faces_list) {
		this.faces_list = faces_list;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setGif(boolean gif) {
		this.gif = gif;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
