package ir.tapsell.sdk;

import ir.tapsell.sdk.network.requestmodels.VideoSuggestionsListRequest;

/**
 * Options of one direct ad request: the cache type, 1 to download the creative before the ad is
 * reported (cached), 2 to play it from the network (streamed).
 */
public class TapsellAdRequestOptions implements NoProguard {
    private int cacheType = VideoSuggestionsListRequest.CACHE_TYPE_CACHED;

    public TapsellAdRequestOptions() {
    }

    public TapsellAdRequestOptions(int cacheType) {
        this.cacheType = cacheType;
    }

    public int getCacheType() {
        return cacheType;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }
}
