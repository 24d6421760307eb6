/*
 * Video list request that reports as its cache type whatever the client set, sent under the
 * clientRequestedCacheType key.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

public class VideoSuggestionsListRequest extends BaseSuggestionsListRequest {
    /**
     * Intended values for clientRequestedCacheType; the setter does not check that a value is one
     * of these two.
     */
    public static final int CACHE_TYPE_CACHED = 1;
    public static final int CACHE_TYPE_STREAMED = 2;
    @SerializedName("clientRequestedCacheType")
    private Integer clientRequestedCacheType;

    /**
     * Returns the raw field, so the result is null when nothing was set.
     */
    @Override
    public Integer calculateCacheType() {
        return clientRequestedCacheType;
    }

    public Integer getClientRequestedCacheType() {
        return clientRequestedCacheType;
    }

    public void setClientRequestedCacheType(Integer clientRequestedCacheType) {
        this.clientRequestedCacheType = clientRequestedCacheType;
    }
}
