/* Stand-in for Shutterbug's ImageCache (not served in a form this app can call): the shared
 * in-memory bitmap cache, keyed by ShutterbugManager.getCacheKey(url). */
package com.applidium.shutterbug.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    private static ImageCache sImageCache;

    /**
     * Memory only, while Shutterbug's ImageCache also keeps images in a disk cache that outlasts
     * the process.
     */
    private final LruCache<String, Bitmap> mMemoryCache;

    private ImageCache() {
        // An eighth of the heap, counted in kilobytes.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
            }
        };
    }

    public static synchronized ImageCache getSharedImageCache(Context context) {
        if (sImageCache == null) {
            sImageCache = new ImageCache();
        }
        return sImageCache;
    }

    public Bitmap get(String key) {
        return mMemoryCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    public void clear() {
        mMemoryCache.evictAll();
    }

    /** Removes the key and every size-bound copy of it (see ShutterbugManager). */
    public void remove(String key) {
        for (String cached : mMemoryCache.snapshot().keySet()) {
            if (cached.equals(key) || cached.startsWith(key + "@")) {
                mMemoryCache.remove(cached);
            }
        }
    }
}
