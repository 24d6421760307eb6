package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

/**
 * Results of a native video request; called on the network thread.
 */
public interface TapsellNativeVideoAdRequestListener extends NoProguard {
    void onAdAvailable(NativeVideoAdSuggestion adSuggestion);

    void onError(String error);

    void onNoAdAvailable();

    void onNoNetwork();
}
