package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;

public interface TapsellQtNativeListener extends NoProguard {
    void onBannerAdAvailable(String zoneId, String title,
                             String description, String imageUrl,
                             String iconUrl, String callToAction,
                             String sponsor, String clickUrl);

    /**
     * Parameter order differs from onBannerAdAvailable: clickUrl comes fourth here, imageUrl
     * fifth, and there is no iconUrl.
     */
    void onVideoAdAvailable(String zoneId, String title,
                            String description, String clickUrl,
                            String imageUrl, String callToAction,
                            String sponsor);

    void onError(String zoneId, String error);

    void onNoAdAvailable(String zoneId);

    void onNoNetwork(String zoneId);
}
