package com.selroren.dsp.utils.picture;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The decoded pictures ImageLoader keeps in memory, least recently used first out, up to an eighth
 * of the heap.
 */
public class MemoryCache {

    /**
     * Capacity and sizeOf are both in bytes, so a 256 MB heap allows 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public void put(String url, Bitmap bitmap) {
        // Null keys or bitmaps are dropped, since LruCache rejects them.
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
