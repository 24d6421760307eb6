package ir.tapsell.sdk.network.remotemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The caching strategy the server gives: how long it holds, and whether the client asks again.
 */
public class CachingValidityResponseModel {
    @SerializedName("validityInMillis")
    private long validityInMillis;
    @SerializedName("sendRequest")
    private boolean sendRequest;

    public long getValidityInMillis() {
        return validityInMillis;
    }

    public boolean isSendRequest() {
        return sendRequest;
    }
}
