/*
 * Callback contract for when an ad becomes available and when an ad is closed.
 */
package ir.tapsell.sdk;

public interface AdStateListener {

    void onAdAvailable(TapsellAd ad);

    void onAdClosed(TapsellAd ad);
}
