/*
 * Abstract request body that carries a zone id and user extra info under Gson-named keys; each
 * subclass decides the cache type through calculateCacheType.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class BaseSuggestionsListRequest implements Serializable {
    @SerializedName("zoneId")
    private String zoneId;
    @SerializedName("userExtraInfo")
    private UserExtraInfo userExtraInfo;

    /**
     * May return null, as the banner subclass always does, so callers must handle that case.
     */
    public abstract Integer calculateCacheType();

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
}
