/*
 * Request body for a banner ad, carrying the zone id, the banner type and optional user extra info
 * under the annotated JSON keys.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerRequest implements Serializable {

    @SerializedName("zoneId")
    private String zoneId;
    @SerializedName("userExtraInfo")
    private UserExtraInfo userExtraInfo;
    @SerializedName("bannerType")
    private Integer bannerType;

    /**
     * User extra info stays null until setUserExtraInfo is called.
     */
    public BannerRequest(String zoneId, int bannerType) {
        this.zoneId = zoneId;
        this.bannerType = bannerType;
    }

    public void setUserExtraInfo(UserExtraInfo userExtraInfo) {
        this.userExtraInfo = userExtraInfo;
    }
}
