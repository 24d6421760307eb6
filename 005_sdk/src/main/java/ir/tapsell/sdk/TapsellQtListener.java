package ir.tapsell.sdk;

/**
 * Ads reach this listener only as id strings, never as TapsellAd objects; onOpened and onClosed
 * get the zone id stored on the ad, while the other callbacks get the zone id of the event.
 */
public interface TapsellQtListener extends NoProguard {

	/**
	 * Return information about ad request errors
	 */
	void onError(String zoneId, String error);

	/**
	 * Return information about a direct ad's availability
	 */
	void onAdAvailable(String zoneId, String directAdId);

	/**
	 * Return information when no ad is available for the zone
	 */
	void onNoAdAvailable(String zoneId);

	/**
	 * Return information when there is no network
	 */
	void onNoNetwork(String zoneId);

	/**
	 * Return information when an ad is going to be expired
	 */
	void onExpiring(String zoneId, String directAdId);

	/**
	 * Return information when an ad is closed
	 */
	void onClosed(String zoneId, String directAdId);

	/**
	 * Return information when an ad is opened
	 */
	void onOpened(String zoneId, String directAdId);

	/**
	 * Return information about an ad when its showing is finished
	 * @param completed
	 *      The field specifies whether the ad is finished or not.
	 * @param rewarded
	 *      The field specifies whether the ad is a rewarded ad.
	 */
	void onAdShowFinished(String zoneId, String directAdId, boolean completed, boolean rewarded);
}
