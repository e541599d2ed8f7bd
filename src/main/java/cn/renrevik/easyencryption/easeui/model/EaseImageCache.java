package cn.renrevik.easyencryption.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache of the chat UI, keyed by image URL or path.
 */
public class EaseImageCache {
    private static EaseImageCache imageCache = null;
    private final LruCache<String, Bitmap> cache;

    private EaseImageCache() {
        // an eighth of the heap, counted in kilobytes
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static synchronized EaseImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new EaseImageCache();
        }
        return imageCache;
    }

    public void removeBitmap(String key) {
        cache.remove(key);
    }
}
