package ir.tapsell.sdk.network.remotemodels.submodels;

/**
 * A direct (interstitial or rewarded) video ad suggestion.
 */
public class DirectAdSuggestion extends BaseAdSuggestion<DirectAdCreativeModel> {
}
