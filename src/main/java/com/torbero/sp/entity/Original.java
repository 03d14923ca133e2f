/*
 * Describes one picture: its show, small and original URLs, size, dimensions and several load and
 * display flags. It can travel by Parcel or by Java serialization. The Parcel path carries only
 * show_pic, size, original_pic, width, height, the gif flag and the resize flag. Java
 * serialization carries every field, while after a Parcel trip small_pic and originalSize are null
 * and the loaded and show-original flags are false.
 */
package com.torbero.sp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Original implements Parcelable,Serializable {


    private String show_pic;

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    private boolean isGif;
    public String getSmall_pic() {
        return small_pic;
    }

    public void setSmall_pic(String small_pic) {
        this.small_pic = small_pic;
    }

    private String small_pic;
    private int size;
    private String original_pic;
    /**
     * A String, unlike the int size. It is not parceled.
     */
    private String originalSize;
    private boolean isOriginalLoaded;

    public boolean isOriginalLoaded() {
        return isOriginalLoaded;
    }

    public void setOriginalLoaded(boolean isOriginalLoaded) {
        this.isOriginalLoaded = isOriginalLoaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private boolean isLoaded;

    public String getOriginalSize() {
        return originalSize;
    }

    public void setOriginalSize(String originalSize) {
        this.originalSize = originalSize;
    }

    public boolean isShowOriginal() {
        return isShowOriginal;
    }

    public void setShowOriginal(boolean isShowOriginal) {
        this.isShowOriginal = isShowOriginal;
    }

    private boolean isShowOriginal;
    private boolean isResize;

    public boolean isResize() {
        return isResize;
    }

    public void setResize(boolean isResize) {
        this.isResize = isResize;
    }

    private int width;
    private int height;
    public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	

	public String getShow_pic() {
        return show_pic;
    }

    public void setShow_pic(String show_pic) {
        this.show_pic = show_pic;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getOriginal_pic() {
        return original_pic;
    }

    public void setOriginal_pic(String original_pic) {
        this.original_pic = original_pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor. The gif flag is written as an int with
     * inverted sense (0 for a gif, 1 otherwise), and the constructor decodes it the same way. So
     * true writes 0, and 0 reads back as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.show_pic);
        dest.writeInt(this.size);
        dest.writeString(this.original_pic);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(isGif ? 0 : 1);
        dest.writeByte(isResize ? (byte) 1 : (byte) 0);
    }

    public Original() {
    }

    /**
     * Reads in writeToParcel's order. isResize treats any nonzero byte as true, and fields that
     * are not parceled stay null or false.
     */
    protected Original(Parcel in) {
        this.show_pic = in.readString();
        this.size = in.readInt();
        this.original_pic = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.isGif = in.readInt() == 0;
        this.isResize = in.readByte() != 0;
    }

    public static final Creator<Original> CREATOR = new Creator<Original>() {
        public Original createFromParcel(Parcel source) {
            return new Original(source);
        }

        public Original[] newArray(int size) {
            return new Original[size];
        }
    };
}
