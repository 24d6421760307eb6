package ir.tapsell.sdk.streamCacher;

/**
 * Base interface for classes which perform caching for {@link Source}.
 *
 */
public interface Cache {

    /**
     * Length of available data in cache
     *
     * @return length of available data
     * @throws ProxyCacheException if error occurs while getting available data.
     */
    long available() throws ProxyCacheException;

    /**
     * Reads cache
     *
     * @param buffer   to store cache
     * @param offset   from which data should be read
     * @param length   length of data to be read
     * @return bytes read
     * @throws ProxyCacheException if error occurs while caching.
     */
    int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

    /**
     * Appends data to the cache
     *
     * @param data   bytes of data
     * @param length bytes length
     * @throws ProxyCacheException if error occurs while appending data.
     */
    void append(byte[] data, int length) throws ProxyCacheException;

    /**
     * Closes the cache
     *
     * @throws ProxyCacheException  if error occurs while closing cache
     */
    void close() throws ProxyCacheException;

    /**
     * Completes the cache
     *
     * @throws ProxyCacheException if error occurs while completing cache
     */
    void complete() throws ProxyCacheException;

    /**
     * Checks whether the cache is completed or not
     * @return true if cache is completed and false otherwise
     */
    boolean isCompleted();
}
