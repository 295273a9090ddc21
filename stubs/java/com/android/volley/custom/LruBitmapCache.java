/*
 * Part of the project's Volley variant (not in the served jar, mcxiaoke 1.0.19): the memory cache
 * for Volley's ImageLoader, bitmaps kept by URL key up to a size in bytes, least recently used
 * first out.
 */
package com.android.volley.custom;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruBitmapCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	/** Drops every cached bitmap. */
	public void clearAllCache() {
		evictAll();
	}
}
