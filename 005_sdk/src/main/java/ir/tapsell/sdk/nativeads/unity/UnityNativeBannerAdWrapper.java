/*
 * Wraps a native banner ad suggestion and stamps it with its creation time in milliseconds, which
 * callers can read or replace.
 */
package ir.tapsell.sdk.nativeads.unity;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.nativeads.NativeBannerAdWrapper;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion;

import java.io.Serializable;

public class UnityNativeBannerAdWrapper extends NativeBannerAdWrapper implements NoProguard, Serializable {
    /**
     * Boxed Long, so the setter can also store null.
     */
    private Long cacheTimeMillis;

    public UnityNativeBannerAdWrapper(NativeBannerAdSuggestion adSuggestion) {
        setAdSuggestion(adSuggestion);
        // Wall-clock epoch milliseconds, taken when the wrapper is built.
        cacheTimeMillis = System.currentTimeMillis();
    }

    public Long getCacheTimeMillis() {
        return cacheTimeMillis;
    }

    public void setCacheTimeMillis(Long cacheTimeMillis) {
        this.cacheTimeMillis = cacheTimeMillis;
    }
}
