package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class ImageCompressor {

	/** Asks the media scanner to add the saved picture to the gallery. */
	public static void updateGallery(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	/** The bitmap shrunk, keeping its shape, so that neither side is longer than maxSize. */
	public static Bitmap getScaledBitmap(Bitmap bitmap, int maxSize) {
		float scale = Math.min(1f, maxSize * 1f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
