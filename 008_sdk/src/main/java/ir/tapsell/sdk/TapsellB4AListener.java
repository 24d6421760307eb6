package ir.tapsell.sdk;

/**
 * Callbacks for B4A hosts. Each event arrives as a zone id plus plain values, never as SDK event
 * objects; every method takes the zone id first.
 */
public interface TapsellB4AListener extends NoProguard, NoProguardB4A {
    void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded);

    void onAdAvailable(String zoneId,String adId);

    void onError(String zoneId,String error);

    void onNoAdAvailable(String zoneId);

    void onNoNetwork(String zoneId);

    void onExpiring(String zoneId,String adId);

    void onOpened(String zoneId,String adId);

    void onClosed(String zoneId,String adId);

    void onBannerAdError(String zoneId, String error);

    void onNoBannerAdAvailable(String zoneId);

    void onBannerAdRequestFilled(String zoneId);

    void onBannerAdMadeHidden(String zoneId);

    void onBannerNoNetwork(String zoneId);
}
