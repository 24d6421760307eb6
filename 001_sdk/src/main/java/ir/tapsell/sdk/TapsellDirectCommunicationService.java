/*
 * Abstract contract of a sink: show listeners are keyed by ad id, request listeners by zone id,
 * and a single reward listener is set. The event methods use the same keys: request results come
 * by zone, opened and closed by ad id, and show-finished by zone with the completed flag.
 */
package ir.tapsell.sdk;

/**
 * The sink that TapsellEventBus hands every direct ad event to. Each host bridge is one.
 */
public abstract class TapsellDirectCommunicationService {

    public abstract void subscribeDirectAdShowCallbacks(String adId, TapsellAdShowListener listener);

    public abstract void unSubscribeDirectAdShowCallbacks(String adId, TapsellAdShowListener listener);

    public abstract void subscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener);

    public abstract void unSubscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener);

    public abstract void setDirectAdRewardCallback(TapsellRewardListener listener);

    /**
     * Lets a sink drop a zone's request listeners once an ad of that zone has been shown.
     */
    public abstract void removeZoneListenerAfterDirectAdShowingWasCalled(String zoneId);

    public abstract boolean needsDirectAdCaching();

    public abstract void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed);

    public abstract void onDirectAdAvailable(String zoneId, TapsellAd ad);

    public abstract void onDirectError(String zoneId, String error);

    public abstract void onDirectNoAdAvailable(String zoneId);

    public abstract void onDirectNoNetwork(String zoneId);

    public abstract void onDirectAdExpiring(String zoneId, TapsellAd ad);

    public abstract void onDirectAdOpened(String adId, TapsellAd ad);

    public abstract void onDirectAdClosed(String adId, TapsellAd ad);
}
