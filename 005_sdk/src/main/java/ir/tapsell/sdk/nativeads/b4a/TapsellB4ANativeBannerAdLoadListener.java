package ir.tapsell.sdk.nativeads.b4a;

import ir.tapsell.sdk.NoProguard;

/**
 * What a B4A app hears about its native banner request; the ad id is passed to
 * TapsellB4ANativeBannerAdLoader.fillNativeBannerAd.
 */
public interface TapsellB4ANativeBannerAdLoadListener extends NoProguard {
    void onRequestFilled(String adId);

    void onError(String error);

    void onNoAdAvailable();

    /**
     * A B4A app hears no network as an error; the AIR bridge hears it by itself.
     */
    default void onNoNetwork() {
        onError("No network");
    }
}
