package ir.tapsell.sdk;

/**
 * Hears the result of one direct ad request.
 */
public interface TapsellAdRequestListener extends NoProguard {
    void onError(String error);

    void onAdAvailable(TapsellAd ad);

    void onNoAdAvailable();

    void onNoNetwork();

    void onExpiring(TapsellAd ad);
}
