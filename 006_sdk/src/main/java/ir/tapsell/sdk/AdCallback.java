/*
 * Receives ad readiness, expiry, failure, no-ad and no-network notifications.
 */
package ir.tapsell.sdk;

public interface AdCallback {

    void onAdReady(TapsellAd ad);

    void onExpiring(TapsellAd ad);

    void onFailure(String error);

    void onNoAdAvailable();

    void onNoNetwork();

}
