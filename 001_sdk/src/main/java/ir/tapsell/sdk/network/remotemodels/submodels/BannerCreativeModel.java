package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The banner page (HTML) and the address a click on it opens.
 */
public class BannerCreativeModel implements Serializable {
    @SerializedName("htmlContent")
    private String htmlContent;
    @SerializedName("callToActionUrl")
    private String callToActionUrl;

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getCallToActionUrl() {
        return callToActionUrl;
    }
}
