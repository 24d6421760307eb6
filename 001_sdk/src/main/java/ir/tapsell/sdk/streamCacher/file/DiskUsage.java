package ir.tapsell.sdk.streamCacher.file;

import java.io.File;
import java.io.IOException;

/**
 * Base interface which class should implement to listen disk usage. Usable for deleting old or unused files in cache.
 *
 */
public interface DiskUsage {
    /**
     * This method is called on each file access to track used disk space. Can be used for LRU disk usage or for determination
     * touched file for cleaning purposes. Note: this method should work really fast because each file operation is blocking.
     *
     * @param file file touched on disk that should be taken into account for disk space control.
     * @throws IOException if an error occurs
     */
    void touch(File file) throws IOException;
}
