package ir.tapsell.sdk.nativeads.b4a;

import ir.tapsell.sdk.NoProguardB4A;

/**
 * What a B4A app hears about its native video request; the ad id is passed to
 * TapsellB4ANativeVideoAdLoader.fillNativeVideoAd.
 */
public interface TapsellB4ANativeVideoAdLoadListener extends NoProguardB4A {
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
