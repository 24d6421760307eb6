package ir.tapsell.sdk;

/**
 * Options of one direct ad request: the cache type, 1 to download the creative before the ad is
 * reported (cached), 2 to play it from the network (streamed).
 */
public class TapsellAdRequestOptions implements NoProguard {
    private int cacheType = 1;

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
