package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap reading, scaling and saving for the picture screens.
 */
public class BitmapUtils {
	/** A bitmap handed from one screen to the next (read by the crop screen when no path is given). */
	public static Bitmap sharedBitmap;

	/** The picture the view shows, drawn into a new bitmap at its own size; null when none. */
	public static Bitmap getBitmapFromImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Decodes the file, halving its size until it has no more than maxPixels pixels. */
	public static Bitmap getBitmapFromSDCard(String path, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		matrix.postScale(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static String saveBitmap(Bitmap bitmap) {
		return saveEntirBitmap(bitmap);
	}

	/** Saves the whole bitmap as a JPEG under /superpower/temp/; its path, or null without an SD card. */
	public static String saveEntirBitmap(Bitmap bitmap) {
		String dir = StorageUtils.getDefaultLocalDir("/superpower/temp/");
		if (dir == null || bitmap == null) {
			return null;
		}
		File file = new File(dir + System.currentTimeMillis() + ".jpg");
		return StorageUtils.saveBitmapToLocal(bitmap, file, Bitmap.CompressFormat.JPEG) ? file.getPath() : null;
	}

	/** Writes the image bytes (GIF or not) unchanged to the path. */
	public static boolean saveGifToSDCard(byte[] data, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
