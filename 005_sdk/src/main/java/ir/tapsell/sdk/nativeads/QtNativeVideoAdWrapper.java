/*
 * Wraps a native video ad suggestion and records the wall-clock milliseconds at which the wrapper
 * was built. Callers may later read or replace that time.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

import java.io.Serializable;

public class QtNativeVideoAdWrapper extends NativeVideoAdWrapper implements NoProguard, Serializable {
    private Long cacheTimeMillis;

    public QtNativeVideoAdWrapper(NativeVideoAdSuggestion adSuggestion) {
        setAdSuggestion(adSuggestion);
        // Holds epoch milliseconds from System.currentTimeMillis until setCacheTimeMillis replaces
        // it, possibly with null.
        cacheTimeMillis = System.currentTimeMillis();
    }

    public Long getCacheTimeMillis() {
        return cacheTimeMillis;
    }

    public void setCacheTimeMillis(Long cacheTimeMillis) {
        this.cacheTimeMillis = cacheTimeMillis;
    }
}
