package com.torbero.sp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The App.version answer. The answer's "version" is the version code (compared with the ignored one)
 * and its "version_num" the name shown, so the two swap names here; isNew is the checker's verdict.
 */
public class VersionInfo {

	@SerializedName("down_url")
	private String download_url;
	private String size;
	@SerializedName("version_num")
	private String version;
	private String version_desc;
	@SerializedName("version")
	private int version_num;
	private boolean isNew;

	public String getDownload_url() {
		return download_url;
	}

	public String getSize() {
		return size;
	}

	public String getVersion() {
		return version;
	}

	public String getVersion_desc() {
		return version_desc;
	}

	public int getVersion_num() {
		return version_num;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
