/*
 * Forwards ad events to a single static listener, when one is set.
 */
package ir.tapsell.sdk;

public class AdEventRelay {
    public static AdShowListener listener = null;

    public static void notifyAdEvent(TapsellAd ad, boolean completed) {
        if (listener != null) {
            listener.onAdEvent(ad, completed);
        }
    }
}
