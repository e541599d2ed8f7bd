package cn.renrevik.easyencryption.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool of threads for loading thumbnails off the main thread.
 */
public class ThumbnailLoader {
    private static ThumbnailLoader instance;

    private final ExecutorService threadPool;

    private ThumbnailLoader(int threadCount) {
        threadPool = Executors.newFixedThreadPool(threadCount);
    }

    public static synchronized ThumbnailLoader getInstance(int threadCount) {
        if (instance == null) {
            instance = new ThumbnailLoader(threadCount);
        }
        return instance;
    }
}
