/*
 * Callbacks a Cordova host implements to receive ad events from TapsellCordova; each carries the
 * zone and, for ad-specific events, the ad's id instead of the ad object.
 */
package ir.tapsell.sdk;

public interface TapsellCordovaListener extends NoProguard {

    void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded);

    void onAdAvailable(String zoneId, String adId);

    void onError(String zoneId, String message);

    void onNoAdAvailable(String zoneId);

    void onNoNetwork(String zoneId);

    void onExpiring(String zoneId, String adId);

    void onClosed(String zoneId, String adId);

    void onOpened(String zoneId, String adId);
}
