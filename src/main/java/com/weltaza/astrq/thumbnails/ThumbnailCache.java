package com.weltaza.astrq.thumbnails;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails already made, by file Uri.
 */
public final class ThumbnailCache {
    static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(64);

    private static final ThumbnailCache INSTANCE = new ThumbnailCache();

    public static ThumbnailCache getInstance() {
        return INSTANCE;
    }

    public void remove(String uri) {
        CACHE.remove(uri);
    }

    public static void clear() {
        CACHE.evictAll();
    }

    private ThumbnailCache() {
    }
}
