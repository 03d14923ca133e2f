/*
 * Groups the device's images from the media store into buckets keyed by folder display name,
 * keeping the order in which each name first appears. Because rows come newest first, each bucket
 * starts with its newest image. init must be called before the first read, since the query uses
 * the stored context. The result is cached until a refresh is requested.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.ImageBucket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's pictures from the media store, one bucket a folder; sizes are in KB.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private List<ImageBucket> buckets;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * The buckets are read once; refresh reads them again.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (buckets != null && !refresh) {
			return buckets;
		}
		Map<String, ImageBucket> map = new LinkedHashMap<>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE},
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String name = cursor.getString(1);
				ImageBucket bucket = map.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<>();
					map.put(name, bucket);
				}
				AlbumUploadImage image = new AlbumUploadImage();
				image.setUrl_big(path);
				image.setUrl_small(path);
				// Bytes are cut to whole KB by integer division, so 1500 bytes becomes 1 and
				// anything under 1024 becomes 0.
				image.setImg_size(cursor.getInt(2) / 1024);
				image.setIs_local(true);
				bucket.imageList.add(image);
				bucket.count++;
			}
			cursor.close();
		}
		// A null cursor leaves an empty list, which is cached like any other result.
		buckets = new ArrayList<>(map.values());
		return buckets;
	}
}
