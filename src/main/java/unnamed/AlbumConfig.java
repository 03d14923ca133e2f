package unnamed;

import com.torbero.sp.entity.AlbumUploadImage;

import java.util.ArrayList;

/**
 * The album screens' shared choice: the images picked, how many may be, their total size in MB,
 * and whether originals are sent.
 */
public class AlbumConfig {
	public static ArrayList<AlbumUploadImage> selectedImages = new ArrayList<AlbumUploadImage>();
	public static int maxCount = 9;
	public static double totalSize;
	public static boolean isOriginal;

	/**
	 * Sums the picked images' sizes (KB) into totalSize (MB).
	 */
	public static void getAlbumTotalSize() {
		totalSize = 0;
		for (AlbumUploadImage image : selectedImages) {
			totalSize += image.getImg_size() * 1.0 / 1024;
		}
	}
}
