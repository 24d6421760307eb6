/*
 * Callback interface that reports banner view outcomes per zone: no ad, no network, error, filled
 * or hidden.
 */
package ir.tapsell.sdk.bannerads;

import ir.tapsell.sdk.NoProguard;

public interface TapsellQtBannerViewEventListener extends NoProguard {

	void onNoAdAvailable(String zoneId);

	void onNoNetwork(String zoneId);

	void onError(String zoneId, String error);

	void onRequestFilled(String zoneId);

	void onHideBannerView(String zoneId);

}
