/*
 * Adds call-to-action fields, an icon, third-party tracking URLs, a creative type and an optional
 * rate to Creative. isValid decides whether these fields are complete enough to use.
 */
package ir.tapsell.sdk.network.model.suggestion;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public abstract class ActionCreative extends Creative implements Serializable {
    @SerializedName("callToActionUrl")
    private String callToActionUrl;

    @SerializedName("callToActionText")
    private String callToActionText;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("thirdPartyTrackingUrls")
    private List<String> thirdPartyTrackingUrls;

    @SerializedName("creativeType")
    private int creativeType;

    @SerializedName("rate")
    private Double rate;

    public String getCallToActionUrl() {
        return callToActionUrl;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public List<String> getThirdPartyTrackingUrls() {
        return thirdPartyTrackingUrls;
    }

    public Double getRate() {
        return rate;
    }

    /**
     * Example: icon, text and URL set with creativeType 1 and rate null is invalid, while the same
     * fields with creativeType 2 are valid. A missing creativeType reads as 0 and always fails.
     */
    public boolean isValid() {
        return (iconUrl != null && callToActionText != null && callToActionUrl != null)
                && (creativeType == 2 || (creativeType == 1 && rate != null));
    }
}
