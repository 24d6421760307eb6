/*
 * Relays direct ad request callbacks from the SDK to one TapsellCocos2DListener, reducing each
 * TapsellAd to id strings and flags. newInstance registers the new object with TapsellInjector as
 * the direct communication service, then sets the listener that every callback forwards to.
 */
package ir.tapsell.sdk;

/**
 * Forwards direct ad request callbacks to a {@link TapsellCocos2DListener}.
 */
public class TapsellCocos2D extends TapsellEmptyDirectAdRequestManager implements NoProguard {
    /**
     * Static, so all instances share it and each newInstance call replaces the listener for
     * earlier instances too.
     */
    private static TapsellCocos2DListener listener;

    public static TapsellCocos2D newInstance(TapsellCocos2DListener tapsellCocos2DListener) {
        TapsellCocos2D tapsellCocos2D = new TapsellCocos2D();
        TapsellInjector.setDirectCommunicationService(tapsellCocos2D);
        listener = tapsellCocos2DListener;
        return tapsellCocos2D;
    }

    @Override
    public boolean needsDirectAdCaching() {
        return true;
    }

    @Override
    public void onDirectError(String id, String message) {
        listener.onError(id, message);
    }

    @Override
    public void onDirectAdAvailable(String id, TapsellAd tapsellAd) {
        listener.onAdAvailable(id, tapsellAd.getId());
    }

    @Override
    public void onDirectNoAdAvailable(String id) {
        listener.onNoAdAvailable(id);
    }

    @Override
    public void onDirectNoNetwork(String id) {
        listener.onNoNetwork(id);
    }

    @Override
    public void onDirectAdExpiring(String id, TapsellAd tapsellAd) {
        listener.onExpiring(id, tapsellAd.getId());
    }

    @Override
    public void onDirectAdOpened(String id, TapsellAd tapsellAd) {
        // Unlike the available and expiring callbacks, the zone comes from the ad and the callback
        // id fills the second argument; onClosed does the same.
        listener.onOpened(tapsellAd.getZoneId(), id);
    }

    @Override
    public void onDirectAdClosed(String id, TapsellAd tapsellAd) {
        listener.onClosed(tapsellAd.getZoneId(), id);
    }

    @Override
    public void onDirectAdShowFinished(String id, TapsellAd tapsellAd, boolean completed) {
        listener.onAdShowFinished(id, tapsellAd.getId(), completed, tapsellAd.isRewardedAd());
    }
}
