package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.models.ads.AdSuggestion;

/**
 * Callbacks for a suggestion request: ready with the suggestion, failure with a message, or close.
 */
public interface SuggestionListener {
    public void onSuggestionReady(AdSuggestion adSuggestion);

    void onFailure(String message);

    void onClose();
}
