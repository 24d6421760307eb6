/*
 * Callbacks for a native video suggestion request: it is ready, it failed with a message, or it
 * was closed.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

public interface SuggestionListener {
    public void onSuggestionReady(NativeVideoAdSuggestion adSuggestion);

    void onFailure(String message);

    void onClose();

    /**
     * By default a missing network is reported through onFailure with the message "No network";
     * implementers can override this to tell the two cases apart.
     */
    default void onNoNetwork() {
        onFailure("No network");
    }
}
