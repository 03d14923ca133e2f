// Stand-in for the Easemob demo app's LoadImageTask (com.easemob.chatuidemo.task): loads a chat image's
// thumbnail from local files into its ImageView and the ImageCache. Arguments: thumbnail path, local
// full-size path, remote path, chat type, ImageView, Activity, EMMessage. Nothing is downloaded.
package com.easemob.chatuidemo.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.easemob.chatuidemo.utils.ImageCache;

import java.io.File;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	private static final int THUMB_SIZE = 160;
	private String thumbnailPath;
	private ImageView imageView;

	@Override
	protected Bitmap doInBackground(Object... args) {
		thumbnailPath = (String) args[0];
		String localFullSizePath = (String) args[1];
		imageView = (ImageView) args[4];
		if (thumbnailPath != null && new File(thumbnailPath).exists()) {
			return BitmapFactory.decodeFile(thumbnailPath);
		}
		if (localFullSizePath == null || !new File(localFullSizePath).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localFullSizePath, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(localFullSizePath, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			ImageCache.getInstance().put(thumbnailPath, bitmap);
			imageView.setImageBitmap(bitmap);
		}
	}
}
