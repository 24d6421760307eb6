package ir.tapsell.sdk;

/**
 * Hears the opening and closing of a shown direct ad.
 */
public interface TapsellAdShowListener extends NoProguard {
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
