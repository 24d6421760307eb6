/*
 * Serializable Gson body for a banner ad request, carrying a zone id, a banner type and optional
 * user extra info.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestBannerAdSuggestionJsonParams implements Serializable {
    @SerializedName("zoneId")
    private String zoneId;
    @SerializedName("userExtraInfo")
    private UserExtraInfo userExtraInfo;
    @SerializedName("bannerType")
    private Integer bannerType;

    /**
     * Sets only the zone and banner type; userExtraInfo stays null until setUserExtraInfo is
     * called. The int argument is autoboxed, so bannerType is non-null right after construction,
     * though setBannerType(null) can later clear it.
     */
    public RequestBannerAdSuggestionJsonParams(String zoneId, int bannerType) {
        this.zoneId = zoneId;
        this.bannerType = bannerType;
    }

    public UserExtraInfo getUserExtraInfo() {
        return userExtraInfo;
    }

    public void setUserExtraInfo(UserExtraInfo userExtraInfo) {
        this.userExtraInfo = userExtraInfo;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public Integer getBannerType() {
        return bannerType;
    }

    public void setBannerType(Integer bannerType) {
        this.bannerType = bannerType;
    }
}
