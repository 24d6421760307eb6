/*
 * Callback interface that gives a filled native ad for a zone as plain strings, not as an ad
 * object. Separate callbacks report an error, no ad or no network.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;

public interface TapsellQtNativeListener extends NoProguard {
    /**
     * A banner ad supplies both a portrait and a landscape image URL.
     */
    void onBannerAdAvailable(String zoneId, String adId,
                             String title, String description,
                             String iconUrl, String callToAction,
                             String portraitImageUrl, String landscapeImageUrl);

    /**
     * A video ad supplies one video URL in place of the two image URLs.
     */
    void onVideoAdAvailable(String zoneId, String adId,
                            String title, String description,
                            String iconUrl, String callToAction,
                            String videoUrl);

    void onError(String zoneId, String error);

    void onNoAdAvailable(String zoneId);

    void onNoNetwork(String zoneId);
}
