package ir.tapsell.sdk;

/**
 * Interface for listening to Tapsell requests
 */
public interface TapsellCocos2DListener extends NoProguard {
    /**
     * Called when a Tapsell ad is available for caching.
     * This is only called when {@link TapsellCocos2D} is
     * prepared through {@link TapsellCocos2D#newInstance(TapsellCocos2DListener)}
     *
     * @param zoneId id of the zone you specified when requesting the ad.
     * @param adId   id of the ad.
     */
    void onAdAvailable(String zoneId, String adId);

    /**
     * Called when an error occurs. Reasons for errors can be wrong zoneIds,
     * SDK internal logical errors, or other user inflicted problems.
     *
     * @param zoneId id of the zone you specified when requesting the ad.
     * @param errorMessage Error message
     */
    void onError(String zoneId, String errorMessage);

    /**
     * Called when there is no ad available because there are none,
     * or they are all expired.
     *
     * @param zoneId id of the zone you specified when requesting the ad.
     */
    void onNoAdAvailable(String zoneId);

    /**
     * Called when there is no internet connectivity available.
     *
     * @param zoneId id of the zone you specified when requesting the ad.
     */
    void onNoNetwork(String zoneId);

    /**
     * Called when ad is seconds away from expiring.
     *
     * @param zoneId id of the zone you specified when requesting the ad.
     * @param adId   id of the ad.
     */
    void onExpiring(String zoneId, String adId);

    /**
     * Called when your ad is opened.
     * This is only called when {@link TapsellCocos2D} is
     * prepared through {@link TapsellCocos2D#newInstance(TapsellCocos2DListener)}
     *
     * @param zoneId id of the zone you specified when requesting the ad.
     * @param adId   id of the ad.
     */
    void onOpened(String zoneId, String adId);

    /**
     * Called when your ad is closed and you can continue to other parts of your app.
     * This is only called when {@link TapsellCocos2D} is
     * prepared through {@link TapsellCocos2D#newInstance(TapsellCocos2DListener)}
     *
     * @param zoneId id of the zone you specified when requesting the ad.
     * @param adId   id of the ad.
     */
    void onClosed(String zoneId, String adId);

    /**
     * Called when your ad is finished displaying.
     *
     * @param zoneId    the zone id you have sent originally.
     * @param adId      id of the ad that was just shown.
     * @param completed false if the full video was not seen.
     * @param rewarded  is true if the video is rewardable.
     */
    void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded);

}
