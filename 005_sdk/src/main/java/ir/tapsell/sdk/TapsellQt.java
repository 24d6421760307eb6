/*
 * Adapts the SDK's direct-ad callbacks to a TapsellQtListener. newInstance creates an object,
 * registers it with TapsellInjector as the direct communication service and stores the listener in
 * a static field. Each onDirect* override then forwards its event to that listener, reducing the
 * TapsellAd to its id string. Because the listener is static, each newInstance call replaces the
 * listener that every instance forwards to. With no listener set, a callback only logs an error.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.logger.Logger;

public class TapsellQt extends TapsellEmptyDirectAdRequestManager implements NoProguard {
	private static final String TAG = "TapsellQt";

	/**
	 * Static, so every instance shares it; it stays null until newInstance first runs and is
	 * overwritten by each later call.
	 */
	private static TapsellQtListener listener;

	/**
	 * Call this method to register the TapsellQtListener that receives direct ad callbacks
	 * @return A new instance of TapsellQt which forwards its callbacks to the given listener
	 */
	public static TapsellQt newInstance(TapsellQtListener listener) {
		Logger.LogError("newInstance() called with: listener = [" + listener + "]");
		TapsellQt tapsellQt = new TapsellQt();
		TapsellInjector.setDirectCommunicationService(tapsellQt);
		TapsellQt.listener = listener;
		return tapsellQt;
	}

	@Override
	public boolean needsDirectAdCaching() {
		return true;
	}

	@Override
	public void onDirectError(String zoneId, String error) {
		if (listener != null)
			listener.onError(zoneId, error);
		else
			Logger.LogError("ERROR: Null Listener!");
	}

	@Override
	public void onDirectAdAvailable(String zoneId, TapsellAd directAd) {
		if (listener != null)
			listener.onAdAvailable(zoneId, directAd.getId());
		else
			Logger.LogError("ERROR: Null Listener!");
	}

	@Override
	public void onDirectNoAdAvailable(String zoneId) {
		if (listener != null)
			listener.onNoAdAvailable(zoneId);
		else
			Logger.LogError("ERROR: Null Listener!");
	}

	@Override
	public void onDirectNoNetwork(String zoneId) {
		if (listener != null)
			listener.onNoNetwork(zoneId);
		else
			Logger.LogError("ERROR: Null Listener!");
	}

	@Override
	public void onDirectAdExpiring(String zoneId, TapsellAd directAd) {
		// Expiring keeps the zone id from its arguments, unlike opened and closed below.
		if (listener != null)
			listener.onExpiring(zoneId, directAd.getId());
		else
			Logger.LogError("ERROR: Null Listener!");
	}

	@Override
	public void onDirectAdOpened(String adId, TapsellAd directAd) {
		// Opened and closed report the zone id stored on the ad; their first argument is the ad id.
		if (listener != null)
			listener.onOpened(directAd.getZoneId(), directAd.getId());
		else
			Logger.LogError("ERROR: Null Listener!");
	}

	@Override
	public void onDirectAdClosed(String adId, TapsellAd directAd) {
		if (listener != null)
			listener.onClosed(directAd.getZoneId(), directAd.getId());
		else
			Logger.LogError("ERROR: Null Listener!");
	}

	@Override
	public void onDirectAdShowFinished(String zoneId, TapsellAd tapsellAd, boolean completed) {
		// The rewarded flag is read from the ad itself rather than passed in by the caller.
		if (listener != null)
			listener.onAdShowFinished(zoneId, tapsellAd.getId(), completed, tapsellAd.isRewardedAd());
		else
			Logger.LogError("ERROR: Null Listener!");
	}
}
