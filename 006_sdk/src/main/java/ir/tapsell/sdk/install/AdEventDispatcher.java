/*
 * Delivers ad lifecycle events for ad zones (ad ready, error, no ad, no network, expiring) to
 * whichever host the build flags select, always by first posting a runnable to mainHandler. On
 * native Android, addListener stores callbacks per zone id in keyedListeners, or in
 * globalListeners when the zone id is null. Every notify method except notifyAdAvailable drops
 * those callbacks after calling them. On the other build flags, the zone id plus an ad id, message
 * or nothing more is forwarded to the matching bridge class, and notifyAdAvailable caches the ad
 * first. Callers share one instance from getInstance.
 */
package ir.tapsell.sdk.install;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.AdCallback;
import ir.tapsell.sdk.AuxMonitor;
import ir.tapsell.sdk.AuxReceiver;
import ir.tapsell.sdk.EventAgent;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;
import ir.tapsell.sdk.build.BuildFlags;
import ir.tapsell.sdk.build.AdRequest;
import ir.tapsell.sdk.build.ErrorResponse;
import ir.tapsell.sdk.build.AdInfo2;
import ir.tapsell.sdk.build.ErrorInfo;
import ir.tapsell.sdk.build.AdState;
import ir.tapsell.sdk.build.ErrorState;
import ir.tapsell.sdk.build.AdDetail;
import ir.tapsell.sdk.build.ErrorDetail;
import ir.tapsell.sdk.build.AdPayload;
import ir.tapsell.sdk.build.ErrorPayload;
import ir.tapsell.sdk.build.ZoneRequest;
import ir.tapsell.sdk.logging.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public final class AdEventDispatcher {

    /**
     * Maps a zone id to its callbacks; addListener keeps at most one callback per zone. The map
     * and each list are synchronized wrappers, but every change is made inside runnables on the
     * main looper.
     */
    private final Map<String, List<AdCallback>> keyedListeners;
    /**
     * Callbacks for events whose zone id is null; it is cleared after each notify call except the
     * ad-ready event.
     */
    private final List<AdCallback> globalListeners;
    /**
     * Every add, notify and remove runs on the main looper, in the order posted.
     */
    public static final Handler mainHandler;
    /**
     * Created lazily in getInstance, with instanceLock held during creation.
     */
    private static AdEventDispatcher instance;
    /**
     * A single-permit, non-fair semaphore used only as the creation lock for instance.
     */
    private static final Semaphore instanceLock;

    static {
        instance = null;
        instanceLock = new Semaphore(1, false);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public AdEventDispatcher() {
        // Both containers start empty; an unknown zone is treated as having no callbacks by every
        // notify method.
        this.keyedListeners = Collections.synchronizedMap(new HashMap<String, List<AdCallback>>());
        this.globalListeners = this.createListenerList();
    }

    /**
     * Double-checked creation: the outer null check skips the lock once the instance exists. The
     * inner check stops a thread that waited on the lock from building a second instance.
     */
    public static AdEventDispatcher getInstance() {
        if (instance == null) {
            try {
                instanceLock.acquire();
            } catch (Throwable e) {
                ErrorLogger.logError(e);
            }
            if (instance == null) {
                instance = new AdEventDispatcher();
            }
            instanceLock.release();
        }
        return instance;
    }

    private List<AdCallback> createListenerList() {
        return Collections.synchronizedList(new ArrayList<AdCallback>());
    }

    /**
     * Replaces rather than appends, so each zone, or the global slot when zoneId is null, holds at
     * most one callback. Posted like removal, so a removeListeners call followed by addListener
     * for the same zone ends with the new listener.
     */
    public void addListener(final String zoneId, final AdCallback adCallbacks) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (zoneId == null) {
                    globalListeners.clear();
                    globalListeners.add(adCallbacks);
                } else {
                    List<AdCallback> list;
                    // A known zone keeps its existing list object, cleared first, so any later
                    // lookup of that zone sees the same list.
                    if (keyedListeners.containsKey(zoneId)) {
                        list = keyedListeners.get(zoneId);
                        list.clear();
                    } else {
                        list = createListenerList();
                    }
                    list.add(adCallbacks);
                    // Needed for a newly created list; for a reused list it rewrites the same
                    // mapping.
                    keyedListeners.put(zoneId, list);
                }
            }
        });
    }

    /**
     * Drops the callbacks for zoneId, or the global ones when zoneId is null, in posted order
     * after any earlier add or notify. Only the native Android branch changes the stored lists;
     * the other build branches do nothing here.
     */
    public void removeListeners(final String zoneId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BuildFlags.isNativeAndroid()) {
                    if (zoneId == null) {
                        globalListeners.clear();
                    } else {
                        keyedListeners.remove(zoneId);
                    }
                } else if (BuildFlags.isUnity()) {
                } else if (BuildFlags.isAuxReceiverPlatform()) {
                } else if (BuildFlags.isEventAgentPlatform()) {
                } else if (BuildFlags.isAuxMonitorPlatform()) {
                } else if (BuildFlags.isAdobeAir()) {
                }
            }
        });
    }


    /**
     * Reports a loaded ad. Unlike the other notify methods, the native path leaves the callbacks
     * registered, so the same callback can still receive a later error, no-ad, no-network or
     * expiring event for that zone.
     */
    public void notifyAdAvailable(final String zoneId, final TapsellAd tapsellAd) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BuildFlags.isNativeAndroid()) {
                    if (zoneId == null) {
                        if (globalListeners != null) {
                            for (AdCallback adCallbacks : globalListeners) {
                                if (adCallbacks != null) {
                                    adCallbacks.onAdReady(tapsellAd);
                                }
                            }
                        }
                    } else if (keyedListeners != null && keyedListeners.containsKey(zoneId)) {
                        for (AdCallback adCallbacks : keyedListeners.get(zoneId)) {
                            if (adCallbacks != null) {
                                adCallbacks.onAdReady(tapsellAd);
                            }
                        }
                    }
                } else if (BuildFlags.isUnity()) {
                    // The ad is cached before its id is sent, so it is held by the time the host
                    // receives the id.
                    TapsellExtraPlatforms.cacheAd(tapsellAd);
                    String message = new AdPayload(zoneId, tapsellAd.getId()).toJson5();
                    // UnitySendMessage targets the TapsellManager object's NotifyAdAvailable
                    // method, with the zone and ad id serialized by AdPayload.
                    UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdAvailable", message);
                } else if (BuildFlags.isAuxReceiverPlatform()) {
                    TapsellExtraPlatforms.cacheAd(tapsellAd);
                    AuxReceiver.trackStringPair(new AdState(zoneId, tapsellAd.getId()));
                } else if (BuildFlags.isEventAgentPlatform()) {
                    TapsellExtraPlatforms.cacheAd(tapsellAd);
                    EventAgent.dispatchStringPair(new AdDetail(zoneId, tapsellAd.getId()));
                } else if (BuildFlags.isAuxMonitorPlatform()) {
                    TapsellExtraPlatforms.cacheAd(tapsellAd);
                    AuxMonitor.logStringPair(new AdInfo2(zoneId, tapsellAd.getId()));
                } else if (BuildFlags.isAdobeAir()) {
                    TapsellExtraPlatforms.cacheAd(tapsellAd);
                    TapsellAdobeAir.onAdAvailable(new AdRequest(zoneId, tapsellAd.getId()));
                }
            }
        });
    }


    /**
     * Reports a failure message through onFailure. Afterwards the native path removes the zone's
     * callbacks, or clears the global ones for a null zone, so each callback hears at most one
     * such outcome.
     */
    public void notifyError(final String zoneId, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BuildFlags.isNativeAndroid()) {
                    if (zoneId == null) {
                        if (globalListeners != null) {
                            // For the global slot, a throwing callback is logged and ends the loop
                            // early, but the clear below still runs.
                            try {
                                for (AdCallback adCallback : globalListeners) {
                                    if (adCallback != null) {
                                        adCallback.onFailure(message);
                                    }
                                }
                            } catch (Throwable ex) {
                                ErrorLogger.logError(ex);
                            }
                            globalListeners.clear();
                        }
                    } else if (keyedListeners != null) {
                        // For an unknown zone this yields an empty list, so the loop does nothing
                        // and the remove below is a no-op.
                        List<AdCallback> list = keyedListeners.containsKey(zoneId) ? keyedListeners.get(zoneId) : createListenerList();
                        for (AdCallback adCallback : list) {
                            if (adCallback != null) {
                                adCallback.onFailure(message);
                            }
                        }
                        keyedListeners.remove(zoneId);
                    }
                } else if (BuildFlags.isUnity()) {
                    // Only the zone id and raw message are sent; nothing is cached on error.
                    String unityMessage = new ErrorPayload(zoneId, message).toJson6();
                    UnityPlayer.UnitySendMessage("TapsellManager", "NotifyError", unityMessage);
                } else if (BuildFlags.isAuxReceiverPlatform()) {
                    AuxReceiver.trackSecondaryPair(new ErrorState(zoneId, message));
                } else if (BuildFlags.isEventAgentPlatform()) {
                    EventAgent.dispatchSecondaryPair(new ErrorDetail(zoneId, message));
                } else if (BuildFlags.isAuxMonitorPlatform()) {
                    AuxMonitor.logSecondaryPair(new ErrorInfo(zoneId, message));
                } else if (BuildFlags.isAdobeAir()) {
                    TapsellAdobeAir.onError(new ErrorResponse(zoneId, message));
                }
            }
        });
    }

    /**
     * Native listeners receive this event through onNoAdAvailable and are removed afterwards.
     */
    public void notifyNoAdAvailable(final String zoneId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BuildFlags.isNativeAndroid()) {
                    if (zoneId == null) {
                        if (globalListeners != null) {
                            for (AdCallback adCallback : globalListeners) {
                                if (adCallback != null) {
                                    adCallback.onNoAdAvailable();
                                }
                            }
                            globalListeners.clear();
                        }
                    } else if (keyedListeners != null) {
                        List<AdCallback> list = keyedListeners.containsKey(zoneId) ? keyedListeners.get(zoneId) : createListenerList();
                        for (AdCallback adCallback : list) {
                            if (adCallback != null) {
                                adCallback.onNoAdAvailable();
                            }
                        }
                        keyedListeners.remove(zoneId);
                    }
                } else if (BuildFlags.isUnity()) {
                    // Only the zone id is sent, wrapped by ZoneRequest for Unity; the other
                    // bridges receive the bare zone id.
                    String message = new ZoneRequest(zoneId).toJson8();
                    UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoAdAvailable", message);
                } else if (BuildFlags.isAuxReceiverPlatform()) {
                    AuxReceiver.trackMessage(zoneId);
                } else if (BuildFlags.isEventAgentPlatform()) {
                    EventAgent.dispatchMessage(zoneId);
                } else if (BuildFlags.isAuxMonitorPlatform()) {
                    AuxMonitor.logMessage(zoneId);
                } else if (BuildFlags.isAdobeAir()) {
                    TapsellAdobeAir.onNoAdAvailable(zoneId);
                }
            }
        });
    }

    /**
     * Native listeners receive this event through onNoNetwork and are removed afterwards.
     */
    public void notifyNoNetwork(final String zoneId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BuildFlags.isNativeAndroid()) {
                    if (zoneId == null) {
                        if (globalListeners != null) {
                            for (AdCallback adCallback : globalListeners) {
                                if (adCallback != null) {
                                    adCallback.onNoNetwork();
                                }
                            }
                            globalListeners.clear();
                        }
                    } else if (keyedListeners != null) {
                        List<AdCallback> list = keyedListeners.containsKey(zoneId) ? keyedListeners.get(zoneId) : createListenerList();
                        for (AdCallback adCallback : list) {
                            if (adCallback != null) {
                                adCallback.onNoNetwork();
                            }
                        }
                        keyedListeners.remove(zoneId);
                    }
                } else if (BuildFlags.isUnity()) {
                    // Uses the same ZoneRequest payload as the no-ad event; Unity tells the two
                    // apart only by the method name.
                    String message = new ZoneRequest(zoneId).toJson8();
                    UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoNetwork", message);
                } else if (BuildFlags.isAuxReceiverPlatform()) {
                    AuxReceiver.trackNote(zoneId);
                } else if (BuildFlags.isEventAgentPlatform()) {
                    EventAgent.dispatchNote(zoneId);
                } else if (BuildFlags.isAuxMonitorPlatform()) {
                    AuxMonitor.logNote(zoneId);
                } else if (BuildFlags.isAdobeAir()) {
                    TapsellAdobeAir.onNoNetwork(zoneId);
                }
            }
        });
    }

    /**
     * Native listeners receive this event through onExpiring. The catch lets the zone entry be
     * removed even if a callback throws. On non-native paths tapsellAd must be non-null.
     */
    public void notifyExpiring(final String zoneId, final TapsellAd tapsellAd) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BuildFlags.isNativeAndroid()) {
                    if (zoneId == null) {
                        if (globalListeners != null) {
                            for (AdCallback adCallback : globalListeners) {
                                if (adCallback != null) {
                                    adCallback.onExpiring(tapsellAd);
                                }
                            }
                            globalListeners.clear();
                        }
                    } else if (keyedListeners != null) {
                        List<AdCallback> list = keyedListeners.containsKey(zoneId) ? keyedListeners.get(zoneId) : createListenerList();
                        try {
                            for (AdCallback adCallback : list) {
                                if (adCallback != null) {
                                    adCallback.onExpiring(tapsellAd);
                                }
                            }
                        } catch (Throwable ex) {
                            ErrorLogger.logError(ex);
                        }
                        keyedListeners.remove(zoneId);
                    }
                } else if (BuildFlags.isUnity()) {
                    // Unlike notifyAdAvailable, nothing is cached here; only the expiring ad's id
                    // is forwarded with the zone id.
                    String message = new AdPayload(zoneId, tapsellAd.getId()).toJson5();
                    UnityPlayer.UnitySendMessage("TapsellManager", "NotifyExpiring", message);
                } else if (BuildFlags.isAuxReceiverPlatform()) {
                    AuxReceiver.trackTaggedPair(new AdState(zoneId, tapsellAd.getId()));
                } else if (BuildFlags.isEventAgentPlatform()) {
                    EventAgent.dispatchTaggedPair(new AdDetail(zoneId, tapsellAd.getId()));
                } else if (BuildFlags.isAuxMonitorPlatform()) {
                    AuxMonitor.logTaggedPair(new AdInfo2(zoneId, tapsellAd.getId()));
                } else if (BuildFlags.isAdobeAir()) {
                    TapsellAdobeAir.onExpiring(new AdRequest(zoneId, tapsellAd.getId()));
                }
            }
        });
    }

}
