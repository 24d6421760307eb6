/*
 * Request listeners are kept by zone, show listeners by ad id, and there is one reward listener;
 * each is looked up when the bus reports an event. Each request event works on a copy of the
 * zone's list, taken by requestSubscribers, which also drops the stored list when the event ends
 * that request. Opened leaves the show listener in place and closed removes it, so a show listener
 * hears at most one close for each ad id.
 */
package ir.tapsell.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default sink, used when no host bridge has registered one: it keeps the request listeners
 * (by zone; a null zone uses the default list), the show listeners (by ad id) and the reward
 * listener that an Android app hands to TapsellPlatformController, and calls them. Available keeps
 * the request listeners; every other request result drops them after calling.
 */
public class TapsellDirectAdRequestManager extends TapsellDirectCommunicationService {
    /**
     * Filled for a null or empty zone on subscribe; requestSubscribers reads it only when the
     * event's zone is null.
     */
    protected final List<TapsellAdRequestListener> defaultSubscribers = new ArrayList<>();
    protected final Map<String, List<TapsellAdRequestListener>> adRequestSubscribers = new HashMap<>();
    protected final Map<String, TapsellAdShowListener> adShowSubscribers = new HashMap<>();
    protected TapsellRewardListener listener;

    /**
     * Builds a zone's list, both on its first subscribe and when a delivered zone has no list; a
     * subclass can override it to supply another List.
     */
    protected List<TapsellAdRequestListener> getNewRequestSubscribersList() {
        return new ArrayList<>();
    }

    /**
     * Returns a copy, so a callback may subscribe or unsubscribe without touching the list being
     * looped over. With drop true the stored list is removed or cleared, so listeners added during
     * the callbacks survive for the next request.
     */
    private List<TapsellAdRequestListener> requestSubscribers(String zoneId, boolean drop) {
        List<TapsellAdRequestListener> listeners;
        if (zoneId == null) {
            listeners = new ArrayList<>(defaultSubscribers);
            if (drop)
                defaultSubscribers.clear();
        } else {
            List<TapsellAdRequestListener> found = drop ? adRequestSubscribers.remove(zoneId) : adRequestSubscribers.get(zoneId);
            listeners = found == null ? getNewRequestSubscribersList() : new ArrayList<>(found);
        }
        return listeners;
    }

    @Override
    public boolean needsDirectAdCaching() {
        return true;
    }

    @Override
    public void subscribeDirectAdShowCallbacks(String adId, TapsellAdShowListener showListener) {
        // One listener per ad id: a second subscribe for the same id replaces the first.
        adShowSubscribers.put(adId, showListener);
    }

    @Override
    public void unSubscribeDirectAdShowCallbacks(String adId, TapsellAdShowListener showListener) {
        // Removes by ad id alone; the listener argument is not compared.
        adShowSubscribers.remove(adId);
    }

    @Override
    public void subscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener requestListener) {
        // An empty zone is requested as the default zone, so its listener waits there too.
        if (zoneId == null || zoneId.isEmpty()) {
            defaultSubscribers.add(requestListener);
        } else {
            if (!adRequestSubscribers.containsKey(zoneId))
                adRequestSubscribers.put(zoneId, getNewRequestSubscribersList());
            // The same listener added twice is kept twice and called twice for each event.
            adRequestSubscribers.get(zoneId).add(requestListener);
        }
    }

    @Override
    public void unSubscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener requestListener) {
        // Removes the first equal entry; an unknown zone does nothing, and an emptied zone keeps
        // its empty list in the map.
        if (zoneId == null || zoneId.isEmpty())
            defaultSubscribers.remove(requestListener);
        else if (adRequestSubscribers.containsKey(zoneId))
            adRequestSubscribers.get(zoneId).remove(requestListener);
    }

    @Override
    public void setDirectAdRewardCallback(TapsellRewardListener rewardListener) {
        listener = rewardListener;
    }

    @Override
    public void removeZoneListenerAfterDirectAdShowingWasCalled(String zoneId) {
        requestSubscribers(zoneId, true);
    }

    @Override
    public void onDirectAdAvailable(String zoneId, TapsellAd ad) {
        // Uses drop false: an available ad keeps the zone's listeners, so they also hear the
        // zone's later results.
        for (TapsellAdRequestListener requestListener : requestSubscribers(zoneId, false))
            requestListener.onAdAvailable(ad);
    }

    @Override
    public void onDirectError(String zoneId, String error) {
        for (TapsellAdRequestListener requestListener : requestSubscribers(zoneId, true))
            requestListener.onError(error);
    }

    @Override
    public void onDirectNoAdAvailable(String zoneId) {
        for (TapsellAdRequestListener requestListener : requestSubscribers(zoneId, true))
            requestListener.onNoAdAvailable();
    }

    @Override
    public void onDirectNoNetwork(String zoneId) {
        for (TapsellAdRequestListener requestListener : requestSubscribers(zoneId, true))
            requestListener.onNoNetwork();
    }

    @Override
    public void onDirectAdExpiring(String zoneId, TapsellAd ad) {
        for (TapsellAdRequestListener requestListener : requestSubscribers(zoneId, true))
            requestListener.onExpiring(ad);
    }

    @Override
    public void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
        if (listener != null)
            listener.onAdShowFinished(ad, completed);
    }

    @Override
    public void onDirectAdOpened(String adId, TapsellAd ad) {
        TapsellAdShowListener showListener = adShowSubscribers.get(adId);
        if (showListener != null)
            showListener.onOpened(ad);
    }

    @Override
    public void onDirectAdClosed(String adId, TapsellAd ad) {
        TapsellAdShowListener showListener = adShowSubscribers.remove(adId);
        if (showListener != null)
            showListener.onClosed(ad);
    }
}
