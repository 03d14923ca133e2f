package com.torbero.sp.entity;

public class VersionInfo {

	private String download_url;
	private String size;
	private String version;
	private String version_desc;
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
}
