/*
 * Wraps a native video ad suggestion together with the time, in epoch milliseconds, at which the
 * wrapper was built; it is Serializable, so that time is kept with the wrapper.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

import java.io.Serializable;

public class Cocos2DNativeVideoAdWrapper extends NativeVideoAdWrapper implements NoProguard, Serializable {
    private Long cacheTimeMillis;

    public Cocos2DNativeVideoAdWrapper(NativeVideoAdSuggestion adSuggestion) {
        super();
        this.setAdSuggestion(adSuggestion);
        // The stamp is a boxed Long, so setCacheTimeMillis may replace it or set null.
        this.cacheTimeMillis = System.currentTimeMillis();
    }

    public Long getCacheTimeMillis() {
        return cacheTimeMillis;
    }

    public void setCacheTimeMillis(Long cacheTimeMillis) {
        this.cacheTimeMillis = cacheTimeMillis;
    }

}
