package ir.tapsell.sdk;

/**
 * The listener AdEventRelay (and 007's AdEventDispatcher) hands each ad event to.
 */
public interface AdShowListener {
    void onAdEvent(TapsellAd ad, boolean completed);
}
