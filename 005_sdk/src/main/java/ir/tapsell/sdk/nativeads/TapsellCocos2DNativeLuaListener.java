package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.NoProguard;

/**
 * Interface for receiving Tapsell responses
 */
public interface TapsellCocos2DNativeLuaListener extends NoProguard {

    /**
     * Called when ad is prepared but not yet shown to user
     *
     * @param adId id of the ad.
     */
    void onBannerAdAvailable(String adId, int callbackReference);

    /**
     * Called when ad is prepared but not yet shown to user
     *
     * @param adId id of the ad.
     */
    void onVideoAdAvailable(String adId, int callbackReference);

    /**
     * Called when an error occurs. Reasons for errors can be wrong zoneIds,
     * SDK internal logical errors, or other user inflicted problems.
     *
     * @param error Error message
     */
    void onError(String error, int callbackReference);

    /**
     * Called when there is no ad available because there are none,
     * or they are all expired.
     */
    void onNoAdAvailable(int callbackReference);

    /**
     * Called when there is no internet connectivity available.
     */
    void onNoNetwork(int callbackReference);
}
