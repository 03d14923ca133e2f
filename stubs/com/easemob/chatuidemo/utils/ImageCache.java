// Stand-in for the Easemob demo app's ImageCache (com.easemob.chatuidemo.utils): a memory cache of chat
// image thumbnails by path.
package com.easemob.chatuidemo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {
	private static final ImageCache instance = new ImageCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static ImageCache getInstance() {
		return instance;
	}

	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}
}
