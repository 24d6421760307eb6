package ir.tapsell.sdk;

/**
 * Every method takes the zone id first except onAdShowFinished, which takes the ad id first.
 */
public interface TapsellB4AListener extends NoProguard {
    void onAdShowFinished(String adId, String zoneId, boolean completed, boolean rewarded);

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
