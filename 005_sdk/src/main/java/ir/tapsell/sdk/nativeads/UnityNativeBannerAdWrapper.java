/*
 * Wraps a native banner ad suggestion with a creation timestamp that callers can read or replace.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;

import java.io.Serializable;

public class UnityNativeBannerAdWrapper extends NativeBannerAdWrapper implements NoProguard, Serializable {
    private Long cacheTimeMillis;

    public UnityNativeBannerAdWrapper(ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion adSuggestion) {
        setAdSuggestion(adSuggestion);
        // Epoch milliseconds at construction. The boxed Long lets setCacheTimeMillis later store
        // null.
        cacheTimeMillis = System.currentTimeMillis();
    }

    public Long getCacheTimeMillis() {
        return cacheTimeMillis;
    }

    public void setCacheTimeMillis(Long cacheTimeMillis) {
        this.cacheTimeMillis = cacheTimeMillis;
    }
}
