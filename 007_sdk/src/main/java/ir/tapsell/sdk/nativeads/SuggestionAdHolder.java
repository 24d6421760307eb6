package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.models.ads.AdSuggestion;

import java.io.Serializable;

/**
 * Serializable state for one AdSuggestion; the suggestion is null until setSuggestion is called.
 */
public class SuggestionAdHolder extends BaseAdState<AdSuggestion> implements Serializable {
	private AdSuggestion suggestion;

	public AdSuggestion getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(final AdSuggestion suggestion) {
		this.suggestion = suggestion;
	}
}
