package ir.tapsell.sdk.streamCacher;

/**
 * Basic interface for data sources.
 *
 */
public interface Source {

    /**
     * Opens source data source to get data from.
     *
     * @param offset offset in bytes from begin of source data.
     * @throws ProxyCacheException if error occurs while open source data at defined offset.
     */
    void open(long offset) throws ProxyCacheException;

    /**
     * Length of source data  in bytes.
     * @return length of source data.
     * @throws ProxyCacheException if error occurs while calculating length.
     */
    long length() throws ProxyCacheException;

    /**
     * Reads data to byte buffer
     * @param buffer array buffer
     * @throws ProxyCacheException if error occurs while reading data.
     */
    int read(byte[] buffer) throws ProxyCacheException;

    /**
     * Close the source data source.
     * @throws ProxyCacheException if error occurs while closing source.
     */
    void close() throws ProxyCacheException;

}
