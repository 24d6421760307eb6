/*
 * Serializable value holding an advertising id and a limit-ad-tracking flag; the class also
 * implements NoProguard.
 */
package ir.tapsell.sdk.network.requestmodels;

import ir.tapsell.sdk.NoProguard;

import java.io.Serializable;

public class AdInfo implements NoProguard, Serializable {
    private String advertisingId;
    private Boolean limitAdTrackingEnabled;

    /**
     * Package-private, so only classes in requestmodels can create one; both values go through the
     * setters, and either may be null.
     */
    AdInfo(String advertisingId, Boolean limitAdTrackingEnabled) {
        setAdvertisingId(advertisingId);
        setLimitAdTrackingEnabled(limitAdTrackingEnabled);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public Boolean getLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

    public void setLimitAdTrackingEnabled(Boolean limitAdTrackingEnabled) {
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }
}
