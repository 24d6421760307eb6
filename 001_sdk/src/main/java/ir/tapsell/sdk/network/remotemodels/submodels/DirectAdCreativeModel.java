package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The video of a direct ad, whether watching it to its end earns a reward, and its target.
 */
public class DirectAdCreativeModel implements Serializable {
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("rewarded")
    private boolean rewarded;
    @SerializedName("callToActionUrl")
    private String callToActionUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public String getCallToActionUrl() {
        return callToActionUrl;
    }
}
