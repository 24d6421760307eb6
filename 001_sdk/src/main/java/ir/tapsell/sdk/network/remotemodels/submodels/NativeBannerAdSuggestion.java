package ir.tapsell.sdk.network.remotemodels.submodels;

public class NativeBannerAdSuggestion extends BaseAdSuggestion<NativeBannerCreative> {
}
