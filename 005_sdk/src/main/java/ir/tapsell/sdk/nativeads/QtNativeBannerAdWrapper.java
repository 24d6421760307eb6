package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;

import java.io.Serializable;

public class QtNativeBannerAdWrapper extends e implements NoProguard, Serializable {
    private Long cacheTimeMillis;

    public QtNativeBannerAdWrapper(ir.tapsell.sdk.network.a.a.g adSuggestion) {
        setAdSuggestion(adSuggestion);
        // Stamped with the wall-clock time at construction; the setter may later replace it,
        // including with null.
        cacheTimeMillis = System.currentTimeMillis();
    }

    public Long getCacheTimeMillis() {
        return cacheTimeMillis;
    }

    public void setCacheTimeMillis(Long cacheTimeMillis) {
        this.cacheTimeMillis = cacheTimeMillis;
    }
}
