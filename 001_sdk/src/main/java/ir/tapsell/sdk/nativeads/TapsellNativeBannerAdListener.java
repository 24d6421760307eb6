package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion;

/**
 * Results of a native banner request; called on the network thread.
 */
public interface TapsellNativeBannerAdListener extends NoProguard {
    void onAdAvailable(NativeBannerAdSuggestion adSuggestion);

    void onError(String error);

    void onNoAdAvailable();

    void onNoNetwork();
}
