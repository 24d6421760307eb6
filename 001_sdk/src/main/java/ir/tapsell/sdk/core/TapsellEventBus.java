/*
 * A process-wide singleton passes ad-show, ad-request and reward listener registrations to a
 * direct communication service obtained from TapsellInjector, and relays ad lifecycle events to
 * that service. Subscriptions are forwarded on the caller's thread. Every notify method, and the
 * zone-listener removal, instead posts a Runnable to a main-looper Handler, so those service calls
 * run on the main thread in the order they were posted. Each forward is skipped when the injector
 * returned no service. For ad availability, show completion and expiry, the
 * TapsellPlatformController cache is updated first when the service asks for caching, so the cache
 * has changed before the listener hears of the event.
 */
package ir.tapsell.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellDirectCommunicationService;
import ir.tapsell.sdk.TapsellInjector;
import ir.tapsell.sdk.TapsellPlatformController;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.logger.Logger;

import java.util.concurrent.Semaphore;

public final class TapsellEventBus {
    /**
     * Created lazily by getInstance and null until its first call.
     */
    private static TapsellEventBus instance = null;
    /**
     * A single permit, so only one thread at a time can run the second null check and
     * construction.
     */
    private static final Semaphore instantiation_lock = new Semaphore(1);
    private final TapsellDirectCommunicationService directCommunicationService;
    private final Handler handler;

    /*
     * Getters
     */
    public static TapsellEventBus getInstance() {
        // The first check skips locking once the instance exists. The second check inside the lock
        // makes two threads racing the first call build one instance. If acquire throws, the error
        // is logged and execution continues to the second check.
        if (instance == null) {
            try {
                instantiation_lock.acquire();
            } catch (Throwable e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }

            if (instance == null) {
                instance = new TapsellEventBus();
            }

            instantiation_lock.release();
        }
        return instance;
    }

    /**
     * The constructor is private, so instances come only from getInstance. The Handler is bound to
     * the main looper whichever thread builds it.
     */
    private TapsellEventBus() {
        TapsellInjector injector = new TapsellInjector();
        // This may be null, which is why every method checks it before use.
        directCommunicationService = injector.getDirectCommunicationService();
        handler = new Handler(Looper.getMainLooper());
    }

    public void subscribeAdShowCallbacks(String adId, TapsellAdShowListener listener) {
        if (directCommunicationService != null) {
            directCommunicationService.subscribeDirectAdShowCallbacks(adId, listener);
        }
    }

    public void unSubscribeAdShowCallbacks(String adId, TapsellAdShowListener listener) {
        if (directCommunicationService != null) {
            directCommunicationService.unSubscribeDirectAdShowCallbacks(adId, listener);
        }
    }

    public void subscribeAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener) {
        if (directCommunicationService != null) {
            directCommunicationService.subscribeDirectAdRequestCallbacks(zoneId, listener);
        }
    }

    public void unSubscribeAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener) {
        if (directCommunicationService != null) {
            directCommunicationService.unSubscribeDirectAdRequestCallbacks(zoneId, listener);
        }
    }

    public void setAdRewardCallback(TapsellRewardListener lis) {
        if (directCommunicationService != null) {
            directCommunicationService.setDirectAdRewardCallback(lis);
        }
    }

    public void removeZoneListenerAfterAdShowingWasCalled(final String zoneId) {
        // Posting instead of calling directly queues the removal behind notifications already
        // posted. For example, an earlier notifyOnAdShowFinished still reaches the zone listener
        // before that listener is removed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    directCommunicationService.removeZoneListenerAfterDirectAdShowingWasCalled(zoneId);
                }
            }
        });
    }

    /*
    Notification methods
     */
    public void notifyOnAdShowFinished(Context context, final TapsellAd ad, final boolean completed) {
        // Logged at error level on each call, but only when Logger's flag is on.
        Logger.LogError("notifyOnAdShowFinished");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    // The cache entry is dropped before the listener runs, so a listener reacting
                    // to the event sees a cache without this ad.
                    if (directCommunicationService.needsDirectAdCaching())
                        TapsellPlatformController.removeCachedAd(ad);
                    // The zone id is read from the ad inside the Runnable, so ad must be non-null
                    // or the main thread throws.
                    directCommunicationService.onDirectAdShowFinished(ad.getZoneId(), ad, completed);
                }
            }
        });
    }

    public void notifyOnAdAvailable(final String zoneId, final TapsellAd ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    // The ad is cached before the listener is told, so a listener can rely on it
                    // being in the cache.
                    if (directCommunicationService.needsDirectAdCaching())
                        TapsellPlatformController.cacheAd(ad);
                    directCommunicationService.onDirectAdAvailable(zoneId, ad);
                }
            }
        });
    }

    public void notifyOnError(final String zoneId, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null)
                    directCommunicationService.onDirectError(zoneId, error);
            }
        });
    }

    public void notifyOnNoAdAvailable(final String zoneId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null)
                    directCommunicationService.onDirectNoAdAvailable(zoneId);
            }
        });
    }

    public void notifyOnNoNetwork(final String zoneId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null)
                    directCommunicationService.onDirectNoNetwork(zoneId);
            }
        });
    }

    public void notifyOnExpiring(final String zoneId, final TapsellAd ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    if (directCommunicationService.needsDirectAdCaching())
                        TapsellPlatformController.removeCachedAd(ad);
                    // The zone reported is the ad's own zone id.
                    directCommunicationService.onDirectAdExpiring(ad.getZoneId(), ad);
                }
            }
        });
    }

    public void notifyAdOpened(final TapsellAd ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    // Opened and closed events are keyed by the ad id rather than a zone id.
                    directCommunicationService.onDirectAdOpened(ad.getId(), ad);
                }
            }
        });
    }

    public void notifyAdClosed(Context context, final TapsellAd ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    directCommunicationService.onDirectAdClosed(ad.getId(), ad);
                }
            }
        });
    }
}
