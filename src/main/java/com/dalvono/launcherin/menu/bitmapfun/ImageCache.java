/*
 * An in-memory LRU map from URL keys to bitmaps, with its capacity counted in kilobytes.
 * ImageCacheParams supplies that capacity: either the default of 2048 KB, or a share of the heap
 * set by setMemCacheSizePercent.
 */
package com.dalvono.launcherin.menu.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of downloaded images, sized as a share of the app's memory.
 */
public class ImageCache {

    /**
     * How an image cache is made: the share of memory it may take (the cache is in memory
     * only; the name is not used).
     */
    public static class ImageCacheParams {
        /**
         * In kilobytes, so 2048 KB, used unless setMemCacheSizePercent is called.
         */
        public int memCacheSize = 1024 * 2;

        public ImageCacheParams(Context context, String uniqueName) {
        }

        /**
         * The memory cache takes this share (0.01 to 0.8) of the maximum heap.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            // maxMemory is in bytes, so dividing by 1024 gives kilobytes. With a 64 MB heap and
            // 0.25, the size is 0.25 * 67108864 / 1024 = 16384 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(ImageCacheParams params) {
        // memCacheSize is in kilobytes
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(params.memCacheSize, 1)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each bitmap is weighed in kilobytes to match the capacity. A bitmap under 1 KB
                // still counts as 1, so no entry is free.
                return Math.max(bitmap.getByteCount() / 1024, 1);
            }
        };
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // An existing entry is kept, not replaced, and the get also marks it as recently used.
        if (key != null && bitmap != null && mMemoryCache.get(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }
}
