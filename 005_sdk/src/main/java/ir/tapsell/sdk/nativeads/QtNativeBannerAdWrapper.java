/*
 * Wraps a native banner ad suggestion and stamps it with its creation time in milliseconds. The
 * timestamp can be read, or overwritten through the setter.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;

import java.io.Serializable;

public class QtNativeBannerAdWrapper extends NativeBannerAdWrapper implements NoProguard, Serializable {
    private Long cacheTimeMillis;

    public QtNativeBannerAdWrapper(ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion adSuggestion) {
        setAdSuggestion(adSuggestion);
        // Uses the epoch milliseconds of System.currentTimeMillis. As a boxed Long, the setter can
        // also take null.
        cacheTimeMillis = System.currentTimeMillis();
    }

    public Long getCacheTimeMillis() {
        return cacheTimeMillis;
    }

    public void setCacheTimeMillis(Long cacheTimeMillis) {
        this.cacheTimeMillis = cacheTimeMillis;
    }
}
