package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Files of the app on the SD card: its folders under the card's root, the JSON caches of the
 * lists (kept under /superpower/cache/ by name), downloads and saved pictures.
 */
public class StorageUtils {
	private static final String CACHE_DIR = "/superpower/cache/";

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExternalStorageAvailable() {
		return hasSDCard();
	}

	/** Free space on the SD card, in KB. */
	public static long getFreeDiskSpace() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / 1024;
	}

	/**
	 * The folder at this path under the SD card's root, made if missing, with a trailing
	 * separator; null without an SD card.
	 */
	public static String getDefaultLocalDir(String path) {
		if (!hasSDCard()) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	public static long getDirSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	/** Deletes the folder with all it holds. */
	public static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		return dir.delete();
	}

	public static void deleteDownloadFiles(String path) {
		deleteDir(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}

	public static void cacheResult(String name, String json) {
		String dir = getDefaultLocalDir(CACHE_DIR);
		if (dir != null && json != null) {
			saveStringToLocal(json, new File(dir + name));
		}
	}

	/** The JSON cached under this name, or null. */
	public static String getDataFromDisk(String name) {
		String dir = getDefaultLocalDir(CACHE_DIR);
		return dir == null ? null : getLocalString(new File(dir + name));
	}

	public static boolean saveStringToLocal(String text, File file) {
		try {
			copy(new ByteArrayInputStream(text.getBytes("UTF-8")), new FileOutputStream(file));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The file's text, or null when it cannot be read. */
	public static String getLocalString(File file) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(new FileInputStream(file), out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean saveBitmapToLocal(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		try {
			OutputStream out = new FileOutputStream(file);
			boolean saved = bitmap.compress(format, 100, out);
			out.close();
			return saved;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean saveImageToLocal(String url, File file) {
		return download(url, file);
	}

	public static boolean savePatchToLocal(String url, File file) {
		return download(url, file);
	}

	private static boolean download(String url, File file) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				copy(in, new FileOutputStream(file));
			} catch (IOException e) {
				in.close();
				throw e;
			}
			return true;
		} catch (IOException e) {
			file.delete();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			try {
				out.close();
			} finally {
				in.close();
			}
		}
	}
}
