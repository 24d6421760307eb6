/*
 * Trims a folder by file count: it lists the folder, sorts the files by last-modified time with
 * the oldest first, and deletes from the front until maxCount files remain.
 */
package ir.tapsell.sdk.networkcacheutils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps a cache folder to at most maxCount files, deleting the oldest first.
 */
public class CacheManager {

    public static void cleanDir(File dir, int maxCount) {
        File[] files = dir == null ? null : dir.listFiles();
        // A null folder, a listing that returns null, or a count at or under maxCount leaves the
        // folder untouched.
        if (files == null || files.length <= maxCount)
            return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: 53 files and a maxCount of 50 delete files[0..2], the three oldest.
        for (int i = 0; i < files.length - maxCount; i++)
            files[i].delete();
    }
}
