package com.torbero.sp.entity;

import java.io.Serializable;

/**
 * Describes one item on a magazine page: its type, text and title, image URLs and sizes, a link
 * type, a position among images and flags for gif, local and resized images. It can be built empty
 * or with a type.
 */
public class MagazineContentItem implements Serializable {

	private int height;
	/**
	 * imagePos starts at 0, so an item that never has it set looks the same as one at the first
	 * position.
	 */
	private int imagePos;
	private String linkType;
	private String localUrl;
	private String original_pic;
	private String pic;
	private int size;
	private String text;
	private String title;
	private int type;
	private String url;
	private int width;
	/**
	 * The setter for this flag is named setIsGif while the getter is isGif.
	 */
	private boolean gif;
	/**
	 * local and localUrl have getters only here, so they read false and null unless filled by
	 * other means.
	 */
	private boolean local;
	private boolean resizeImage;
	/**
	 * id is an int here, unlike the String ids used by the other entities.
	 */
	private int id;
	private String original;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getImagePos() {
		return imagePos;
	}

	public void setImagePos(int imagePos) {
		this.imagePos = imagePos;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isGif() {
		return gif;
	}

	public void setIsGif(boolean gif) {
		this.gif = gif;
	}

	public boolean isLocal() {
		return local;
	}

	public boolean isResizeImage() {
		return resizeImage;
	}

	public void setResizeImage(boolean resizeImage) {
		this.resizeImage = resizeImage;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	/**
	 * Leaves type at 0 along with every other default.
	 */
	public MagazineContentItem() {
	}

	/**
	 * Only type is set; all other fields keep their defaults.
	 */
	public MagazineContentItem(int type) {
		this.type = type;
	}
}
