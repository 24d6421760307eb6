package ir.tapsell.sdk;

/**
 * Callback for the ad lifecycle. Failures arrive as a message string.
 */
public interface AdCallback {

    void onAdReady(TapsellAd ad);

    void onAdShown(TapsellAd ad);

    void onFailure(String error);

    void onOpened();

    void onClosed();

}
