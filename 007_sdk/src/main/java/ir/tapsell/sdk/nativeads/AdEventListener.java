/*
 * Callbacks for a native video ad: it is ready with its suggestion, it failed with a message, or
 * it was closed.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

public interface AdEventListener {
    void onAdReady(NativeVideoAdSuggestion nativeAd);

    void onFailure(String message);

    void onClose();
}
