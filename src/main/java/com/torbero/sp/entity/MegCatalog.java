/*
 * Holds one catalog entry's id, title and cover image as strings; each stays null until its setter
 * runs, and the getters return them unchanged.
 */
package com.torbero.sp.entity;

public class MegCatalog {
	/**
	 * 刊id
	 */
	private String catalog_id;
	/**
	 * 刊名称
	 */
	private String catalog_title;
	
	/**
	 * 刊封面
	 */
	private String catalog_image;
	
	public String getCatalog_image() {
		return catalog_image;
	}

	public void setCatalog_image(String catalog_image) {
		this.catalog_image = catalog_image;
	}

	public String getCatalog_id() {
		return catalog_id;
	}

	public void setCatalog_id(String catalog_id) {
		this.catalog_id = catalog_id;
	}

	public String getCatalog_title() {
		return catalog_title;
	}

	public void setCatalog_title(String catalog_title) {
		this.catalog_title = catalog_title;
	}

	

	
}
