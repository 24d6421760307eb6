package ir.tapsell.sdk;

import ir.tapsell.sdk.events.AdEvents;

/**
 * Static bridge that forwards SDK ad events to one B4A listener, flattening each event object into
 * strings and booleans.
 */
public class TapsellB4A implements NoProguardB4A {
    private static TapsellB4AListener b4AListener;

    /**
     * Replaces any previous listener. Passing null silences all forwarding, because every callback
     * below returns early while the listener is null.
     */
    public static void setB4AListener(TapsellB4AListener adEventListener) {
        b4AListener = adEventListener;
    }

    public static void onAdShowFinished(
            AdEvents.AdShowResult adShowResult) {
        // A null result is dropped rather than forwarded, so the listener never sees a partly
        // empty event.
        if (b4AListener != null && adShowResult != null)
            b4AListener.onAdShowFinished(
                    adShowResult.getZoneId(),
                    adShowResult.getAdId(),
                    adShowResult.isCompleted(),
                    adShowResult.isRewarded()
            );
    }

    public static void onAdAvailable(AdEvents.AdInfo adInfo) {
        if (b4AListener != null && adInfo != null)
            b4AListener.onAdAvailable(
                    adInfo.getZoneId(),
                    adInfo.getAdId()
            );
    }

    public static void onError(AdEvents.AdErrorInfo adErrorInfo) {
        if (b4AListener == null || adErrorInfo == null)
            return;
        b4AListener.onError(
                adErrorInfo.getZoneId(), adErrorInfo.getError()
        );
    }

    /**
     * The zoneId is forwarded as given, null included. Only a missing listener stops the call.
     */
    public  static void onNoAdAvailable(String zoneId) {
        if (b4AListener == null)
            return;

        b4AListener.onNoAdAvailable(zoneId);
    }

    public static void onNoNetwork(String zoneId) {
        if (b4AListener == null)
            return;

        b4AListener.onNoNetwork(zoneId);
    }

    public static void onExpiring(AdEvents.AdInfo adInfo) {
        if (b4AListener != null && adInfo != null)
            b4AListener.onExpiring(
                    adInfo.getZoneId(),
                    adInfo.getAdId()
            );
    }

    public static void onOpened(AdEvents.AdInfo adInfo) {
        if (b4AListener != null && adInfo != null)
            b4AListener.onOpened(
                    adInfo.getZoneId(),
                    adInfo.getAdId()
            );
    }

    public static void onClosed(AdEvents.AdInfo adInfo) {
        if (b4AListener != null && adInfo != null)
            b4AListener.onClosed(
                    adInfo.getZoneId(),
                    adInfo.getAdId()
            );
    }
}
