/*
 * Supplies where cached files go and how many to keep. getVideoCacheOptions points at a "videos"
 * folder under the app's files directory with a count of 10, and on a null context it logs an
 * error and returns null. CacheOptions is a plain holder with public fields plus getters and
 * setters.
 */
package ir.tapsell.sdk.networkcacheutils;

import android.content.Context;

import ir.tapsell.sdk.logger.Logger;

import java.io.File;

public class FileCache {

    public static CacheOptions getVideoCacheOptions(Context context) {
        if (context != null)
            return new CacheOptions(new File(context.getFilesDir(), "videos"), 10);
        else {
            Logger.LogError("null context for cache options");
            return null;
        }
    }

    public static class CacheOptions {
        public File directory;
        public int maxCount;

        public CacheOptions() {}
        public CacheOptions(File dir, int count) {
            directory = dir;
            maxCount = count;
        }

        /**
         * Uses the app's cache directory, which Android may clear when storage runs low, rather
         * than the files directory, with the same count of 10.
         */
        public static CacheOptions getDefault(Context context) {
            CacheOptions o = new CacheOptions();
            o.setDirectory(context.getCacheDir());
            o.setMaxCount(10);
            return o;
        }

        public File getDirectory() {
            return directory;
        }

        public void setDirectory(File directory) {
            this.directory = directory;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }
    }
}
