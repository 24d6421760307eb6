package ir.tapsell.sdk.streamCacher;

import java.io.File;

/**
 * Listens for caching processes.
 *
 */
public interface CacheListener {

    /**
     * Called after each block cached.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
