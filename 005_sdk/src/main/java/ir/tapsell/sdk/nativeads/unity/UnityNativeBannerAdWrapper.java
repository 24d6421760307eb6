package ir.tapsell.sdk.nativeads.unity;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.nativeads.f;
import ir.tapsell.sdk.network.a.a.g;

import java.io.Serializable;

public class UnityNativeBannerAdWrapper extends f implements NoProguard, Serializable {
    private Long cacheTimeMillis;

    public UnityNativeBannerAdWrapper(g adSuggestion) {
        setAdSuggestion(adSuggestion);
        // Wall-clock epoch milliseconds taken at construction; the setter can overwrite it later.
        cacheTimeMillis = System.currentTimeMillis();
    }

    public Long getCacheTimeMillis() {
        return cacheTimeMillis;
    }

    /**
     * Accepts null, since the field is a boxed Long; the getter then returns null.
     */
    public void setCacheTimeMillis(Long cacheTimeMillis) {
        this.cacheTimeMillis = cacheTimeMillis;
    }
}
