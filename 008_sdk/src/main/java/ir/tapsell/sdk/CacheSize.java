package ir.tapsell.sdk;

/**
 * CacheSize represents desired amount of memory you want ads in a request to consume
 */

public enum CacheSize implements NoProguard {
    /**
     * Of these constants, only NONE is documented to turn caching off.
     */
    MEDIUM,
    SMALL,

    /**
     * disable caching
     */
    NONE

}
