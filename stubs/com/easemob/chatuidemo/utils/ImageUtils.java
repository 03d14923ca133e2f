// Stand-in for the Easemob demo app's ImageUtils (com.easemob.chatuidemo.utils): where chat images and their
// thumbnails are stored locally (a folder on external storage, named by the image's file name).
package com.easemob.chatuidemo.utils;

import android.os.Environment;

import java.io.File;

public class ImageUtils {
	private static String dir() {
		return new File(Environment.getExternalStorageDirectory(), "superpower/chat/image").getPath() + "/";
	}

	private static String fileName(String path) {
		return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getImagePath(String remoteUrl) {
		return dir() + fileName(remoteUrl);
	}

	public static String getThumbnailImagePath(String path) {
		return dir() + "th" + fileName(path);
	}
}
