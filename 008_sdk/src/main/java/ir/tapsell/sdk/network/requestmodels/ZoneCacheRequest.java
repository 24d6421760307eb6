/*
 * Request body asking to cache ads for a zone; the constructor stores the zone id and requested
 * cache type, then immediately attaches user extra info from the given context.
 */
package ir.tapsell.sdk.network.requestmodels;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZoneCacheRequest implements Serializable {

    @SerializedName("zoneId")
    private String zoneId;
    @SerializedName("userExtraInfo")
    private UserExtraInfo userExtraInfo;
    @SerializedName("clientRequestedCacheType")
    private Integer clientCacheType;

    public ZoneCacheRequest(Context context, String zoneId, int clientCacheType) {
        this.zoneId = zoneId;
        this.clientCacheType = clientCacheType;
        loadUserExtraInfo(context);
    }

    /**
     * Runs inside the constructor, so the context must be usable when the request is built; the
     * info returned at that moment is what gets sent.
     */
    private void loadUserExtraInfo(Context context) {
        userExtraInfo = UserExtraInfo.getInstance(context);
    }
}
