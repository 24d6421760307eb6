package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

/**
 * The still images of a native banner; text, target and trackers come from the base.
 */
public class NativeBannerCreative extends NativeBaseCreativeModel {
    @SerializedName("portraitStaticImageUrl")
    private String portraitStaticImageUrl;
    @SerializedName("landscapeStaticImageUrl")
    private String landscapeStaticImageUrl;

    public String getPortraitStaticImageUrl() {
        return portraitStaticImageUrl;
    }

    public String getLandscapeStaticImageUrl() {
        return landscapeStaticImageUrl;
    }
}
