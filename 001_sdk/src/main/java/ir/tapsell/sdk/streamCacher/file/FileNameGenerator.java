package ir.tapsell.sdk.streamCacher.file;

/**
 * Base interface for classes which generate cache file names.
 *
 */
public interface FileNameGenerator {

    /**
     * Generates cache file name for passed url.
     *
     * @param url url of source.
     * @return cache file name.
     */
    String generate(String url);
}
