package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * What every native creative holds; an app-install creative carries its store rate.
 */
public class NativeBaseCreativeModel implements Serializable {
    @SerializedName("rate")
    private Float rate;
    @SerializedName("callToActionText")
    private String callToActionText;
    @SerializedName("callToActionUrl")
    private String callToActionUrl;
    /**
     * Third-party URLs, each called on every click; null when the response has none.
     */
    @SerializedName("thirdPartyTrackingUrls")
    private List<String> thirdPartyTrackingUrls;

    public Float getRate() {
        return rate;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getCallToActionUrl() {
        return callToActionUrl;
    }

    public List<String> getThirdPartyTrackingUrls() {
        return thirdPartyTrackingUrls;
    }
}
