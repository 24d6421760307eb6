package ir.tapsell.sdk.network.remotemodels.submodels;

/**
 * A standard banner suggestion: its creative is the banner page.
 */
public class BannerAdSuggestion extends BaseAdSuggestion<BannerCreativeModel> {
}
