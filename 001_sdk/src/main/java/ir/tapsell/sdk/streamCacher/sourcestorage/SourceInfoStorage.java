package ir.tapsell.sdk.streamCacher.sourcestorage;

import ir.tapsell.sdk.streamCacher.SourceInfo;

/**
 * Base interface for classes which accumulate cacheable information (meta-data) about url (specially remote url).
 *
 */
public interface SourceInfoStorage {

    /**
     * Gets cached {@link SourceInfo} by url
     *
     * @param url media url
     * @return saved {@link SourceInfo}
     */
    SourceInfo get(String url);

    /**
     * Sets {@link SourceInfo} across url
     *
     * @param url media url
     * @param sourceInfo cacheable information
     */
    void put(String url, SourceInfo sourceInfo);

    /**
     * Prepares {@link SourceInfoStorage} to stop
     */
    void release();
}
