package com.torbero.sp.entity;

import java.io.Serializable;

/**
 * Describes one image: its stored and resized sizes, display and full URLs, file extension and
 * flags about loading and showing the original. It implements Serializable, so instances can go
 * through Java serialization as they are.
 */
public class ImageInfo implements Serializable {

	private int height;
	/**
	 * originalSize is kept as text while size is an int; setting one does not change the other.
	 */
	private String originalSize;
	private int resizeH;
	private int resizeW;
	private String show_url;
	private int size;
	private String url;
	private int width;
	/**
	 * originalLoaded and showOriginal start false and change only through their setters.
	 */
	private boolean originalLoaded;
	private boolean showOriginal;
	private String ext;
	/**
	 * Public flags written directly by callers; both start false.
	 */
	public boolean isLoadComplate;
	public boolean isResize;
	// index of the image in its list
	public int position;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getOriginalSize() {
		return originalSize;
	}

	public void setOriginalSize(String originalSize) {
		this.originalSize = originalSize;
	}

	public int getResizeH() {
		return resizeH;
	}

	public void setResizeH(int resizeH) {
		this.resizeH = resizeH;
	}

	public int getResizeW() {
		return resizeW;
	}

	public void setResizeW(int resizeW) {
		this.resizeW = resizeW;
	}

	public String getShow_url() {
		return show_url;
	}

	public void setShow_url(String show_url) {
		this.show_url = show_url;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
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

	/**
	 * True when the extension is "gif".
	 */
	public boolean isGif() {
		// Calling equalsIgnoreCase on the literal keeps this false rather than throwing when ext
		// is null, and it also matches "GIF" or "Gif".
		return "gif".equalsIgnoreCase(ext);
	}

	public boolean isOriginalLoaded() {
		return originalLoaded;
	}

	public void setOriginalLoaded(boolean originalLoaded) {
		this.originalLoaded = originalLoaded;
	}

	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	/**
	 * ext has no getter; isGif reads this value.
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}
}
