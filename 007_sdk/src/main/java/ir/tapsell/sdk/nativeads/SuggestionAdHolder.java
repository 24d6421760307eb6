/*
 * Serializable holder that pairs one NativeVideoAdSuggestion with the shown, clicked and closed
 * flags from BaseAdState; the suggestion stays null until set.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

import java.io.Serializable;

public class SuggestionAdHolder extends BaseAdState<NativeVideoAdSuggestion> implements Serializable {
	private NativeVideoAdSuggestion suggestion;

	public NativeVideoAdSuggestion getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(final NativeVideoAdSuggestion suggestion) {
		this.suggestion = suggestion;
	}
}
