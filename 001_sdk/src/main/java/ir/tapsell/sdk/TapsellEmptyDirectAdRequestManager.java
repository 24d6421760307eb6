/*
 * Every method body is empty, so listeners handed to this sink are never stored and no event
 * reaches anyone. A subclass overrides only the events it forwards and inherits silence for the
 * rest.
 */
package ir.tapsell.sdk;

/**
 * A sink that ignores everything: the base of the host bridges, which override the events they
 * pass on to their host.
 */
public class TapsellEmptyDirectAdRequestManager extends TapsellDirectCommunicationService {

    /**
     * Subscriptions are dropped at once, so a listener given here is never called back.
     */
    @Override
    public void subscribeDirectAdShowCallbacks(String adId, TapsellAdShowListener listener) {
    }

    @Override
    public void unSubscribeDirectAdShowCallbacks(String adId, TapsellAdShowListener listener) {
    }

    @Override
    public void subscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener) {
    }

    @Override
    public void unSubscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener) {
    }

    @Override
    public void setDirectAdRewardCallback(TapsellRewardListener listener) {
    }

    @Override
    public void removeZoneListenerAfterDirectAdShowingWasCalled(String zoneId) {
    }

    /**
     * Answers false, unlike TapsellDirectAdRequestManager, which answers true.
     */
    @Override
    public boolean needsDirectAdCaching() {
        return false;
    }

    /**
     * Events a subclass does not override are discarded, show-finished included, so no reward
     * listener is told.
     */
    @Override
    public void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
    }

    @Override
    public void onDirectAdAvailable(String zoneId, TapsellAd ad) {
    }

    @Override
    public void onDirectError(String zoneId, String error) {
    }

    @Override
    public void onDirectNoAdAvailable(String zoneId) {
    }

    @Override
    public void onDirectNoNetwork(String zoneId) {
    }

    @Override
    public void onDirectAdExpiring(String zoneId, TapsellAd ad) {
    }

    @Override
    public void onDirectAdOpened(String adId, TapsellAd ad) {
    }

    @Override
    public void onDirectAdClosed(String adId, TapsellAd ad) {
    }
}
