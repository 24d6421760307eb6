/*
 * Checked exception for the stream cacher; every constructor appends the same library-version
 * suffix to its message, and the cause-only form uses a fixed generic message.
 */
package ir.tapsell.sdk.streamCacher;

public class ProxyCacheException extends Exception {
    private static final String LIBRARY_VERSION = ". Version: 1.0.0";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
