package ir.tapsell.sdk;

/**
 * Hears the end of a shown direct ad; completed tells whether it was watched to its end.
 */
public interface TapsellRewardListener extends NoProguard {
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
