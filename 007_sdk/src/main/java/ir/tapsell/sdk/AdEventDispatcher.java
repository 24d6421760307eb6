/*
 * Forwards an ad event and its error flag to one shared static listener, if one is set.
 */
package ir.tapsell.sdk;

public class AdEventDispatcher {

    public static AdShowListener listener;

    public static void dispatch(TapsellAd ad, boolean error) {
        if (listener != null) {
            listener.onAdEvent(ad, error);
        }
    }

}
