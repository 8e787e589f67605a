/*
 * Volley ImageLoader memory cache on Android's LruCache, keyed by image URL; once the total passes
 * maxSize, the least recently used bitmaps are evicted.
 */
package com.alsaza.haierkongtiao.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the image loader, its size counted in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows, so maxSize is in bytes; e.g. a 100x100 ARGB_8888 bitmap counts
        // 400 x 100 = 40000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
