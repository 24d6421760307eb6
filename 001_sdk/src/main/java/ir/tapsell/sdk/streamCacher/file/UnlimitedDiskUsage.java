package ir.tapsell.sdk.streamCacher.file;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of {@link DiskUsage} which imposes no limitations on cache.
 *
 */
public class UnlimitedDiskUsage implements DiskUsage  {

    /**
     * Every touch is ignored, so no disk usage limit applies.
     */
    @Override
    public void touch(File file) throws IOException {
        // do nothing
    }

}
