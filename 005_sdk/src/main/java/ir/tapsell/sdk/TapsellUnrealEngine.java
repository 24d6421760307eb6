/*
 * Relays ad results from the platform to listeners kept in the superclass, and offers static entry
 * points that mostly hand off to TapsellPlatformController. Request outcomes arrive through the
 * onDirect callbacks keyed by zone id, and a null zone id is routed to defaultSubscribers. Error,
 * no-ad, no-network and expiring events notify the listeners and then drop them, while
 * ad-available notifies and keeps them. Show events are keyed by ad id in adShowSubscribers, and a
 * close drops that entry. initialize installs a new instance of this class with TapsellInjector
 * before the controller starts, and banners are placed on the main thread inside an overlay added
 * to the activity's content view.
 */
package ir.tapsell.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.core.TapsellEventBus;
import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.logger.Logger;

import java.util.List;

public class TapsellUnrealEngine extends TapsellDirectAdRequestManager implements NoProguard{

    /**
     * Only TOP, LEFT and RIGHT are compared in requestBannerAd. Any other vertical value means
     * bottom, and any other horizontal value means centered.
     */
    private final static int TOP = 1;
    private final static int BOTTOM = 2;
    private final static int LEFT = 3;
    private final static int RIGHT = 4;
    private final static int CENTER = 5;

    @Override
    public boolean needsDirectAdCaching() {
        return true;
    }

    @Override
    public void onDirectError(String zoneId, String error) {
        if (zoneId == null) {
            if (defaultSubscribers != null) {
                try {
                    for (TapsellAdRequestListener listener : defaultSubscribers) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                } catch (Throwable t) {
                    // The throwable is logged and swallowed. The clear below still runs, but any
                    // listener after the one that threw is not notified.
                    ExceptionUtils.sendStackTraceToLog(t);
                }
                // Clearing makes default subscribers one-shot, so a later result with a null zone
                // reaches no one until new listeners are added.
                defaultSubscribers.clear();
            }
        } else {
            if (adRequestSubscribers != null) {
                // With no entry for this zone, the fallback list from
                // getNewRequestSubscribersList keeps the loop from dereferencing null. The remove
                // below then runs either way.
                List<TapsellAdRequestListener> listeners = adRequestSubscribers.containsKey(zoneId) ? adRequestSubscribers.get(zoneId) : getNewRequestSubscribersList();
                for (TapsellAdRequestListener listener : listeners) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
                adRequestSubscribers.remove(zoneId);
            }
        }
    }

    @Override
    public void onDirectAdAvailable(String zoneId, final TapsellAd ad) {
        if (zoneId == null) {
            if (defaultSubscribers != null) {
                for (TapsellAdRequestListener listener : defaultSubscribers) {
                    if (listener != null) {
                        listener.onAdAvailable(ad);
                    }
                }
            }
        } else {
            // The containsKey check is needed because get would return null for an unknown zone
            // and the loop would then throw.
            if (adRequestSubscribers != null && adRequestSubscribers.containsKey(zoneId)) {
                List<TapsellAdRequestListener> listeners = adRequestSubscribers.get(zoneId);
                for (TapsellAdRequestListener listener : listeners) {
                    if (listener != null) {
                        listener.onAdAvailable(ad);
                    }
                }
            }
        }
    }

    @Override
    public void onDirectNoAdAvailable(String zoneId) {
        if (zoneId == null) {
            if (defaultSubscribers != null) {
                for (TapsellAdRequestListener listener : defaultSubscribers) {
                    if (listener != null) {
                        listener.onNoAdAvailable();
                    }
                }
                // As in onDirectError, the default list is emptied once every default listener has
                // been told.
                defaultSubscribers.clear();
            }
        } else {
            if (adRequestSubscribers != null) {
                // An unknown zone gets the fallback list, so the loop below does not dereference
                // null and the remove still runs.
                List<TapsellAdRequestListener> listeners = adRequestSubscribers.containsKey(zoneId) ? adRequestSubscribers.get(zoneId) : getNewRequestSubscribersList();
                for (TapsellAdRequestListener listener : listeners) {
                    if (listener != null) {
                        listener.onNoAdAvailable();
                    }
                }
                adRequestSubscribers.remove(zoneId);
            }
        }
    }

    @Override
    public void onDirectNoNetwork(String zoneId) {
        if (zoneId == null) {
            if (defaultSubscribers != null) {
                for (TapsellAdRequestListener listener : defaultSubscribers) {
                    if (listener != null) {
                        listener.onNoNetwork();
                    }
                }
                // No-network ends the request the same way, so both the default list and the zone
                // entry are dropped after notifying.
                defaultSubscribers.clear();
            }
        } else {
            if (adRequestSubscribers != null) {
                List<TapsellAdRequestListener> listeners = adRequestSubscribers.containsKey(zoneId) ? adRequestSubscribers.get(zoneId) : getNewRequestSubscribersList();
                for (TapsellAdRequestListener listener : listeners) {
                    if (listener != null) {
                        listener.onNoNetwork();
                    }
                }
                adRequestSubscribers.remove(zoneId);
            }
        }
    }

    @Override
    public void onDirectAdExpiring(String zoneId, TapsellAd ad) {
        if (zoneId == null) {
            if (defaultSubscribers != null) {
                for (TapsellAdRequestListener listener : defaultSubscribers) {
                    if (listener != null) {
                        listener.onExpiring(ad);
                    }
                }
                defaultSubscribers.clear();
            }
        } else {
            if (adRequestSubscribers != null) {
                List<TapsellAdRequestListener> listeners = adRequestSubscribers.containsKey(zoneId) ? adRequestSubscribers.get(zoneId) : getNewRequestSubscribersList();
                // Because of this try, the remove below still runs when a listener throws. This
                // differs from the error, no-ad and no-network zone branches, where an exception
                // would leave the loop before the remove.
                try {
                    for (TapsellAdRequestListener listener : listeners) {
                        if (listener != null) {
                            listener.onExpiring(ad);
                        }
                    }
                } catch (Throwable t) {
                    ExceptionUtils.sendStackTraceToLog(t);
                }
                adRequestSubscribers.remove(zoneId);
            }
        }
    }

    @Override
    public void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
        // This goes to the single listener field, whatever zone reported the finish.
        if (listener != null) {
            listener.onAdShowFinished(ad, completed);
        }
    }

    @Override
    public void onDirectAdOpened(String adId, TapsellAd ad) {
        // Show listeners are looked up by ad id, not zone id. Opening leaves the entry in place so
        // that the matching close can still find it.
        if (adShowSubscribers != null && adShowSubscribers.containsKey(adId)) {
            TapsellAdShowListener adShowListener = adShowSubscribers.get(adId);
            if (adShowListener != null) {
                adShowListener.onOpened(ad);
            }
        }
    }

    @Override
    public void onDirectAdClosed(String adId, TapsellAd ad) {
        if (adShowSubscribers != null && adShowSubscribers.containsKey(adId)) {
            TapsellAdShowListener adShowListener = adShowSubscribers.get(adId);
            if (adShowListener != null) {
                adShowListener.onClosed(ad);
            }
            // The entry is removed only after onClosed. Any later open or close for the same ad id
            // then finds nothing and is ignored.
            adShowSubscribers.remove(adId);
        }
    }

    /**
     * Hands the reward callback to the TapsellEventBus singleton instead of to this instance.
     */
    public static void setRewardListener(TapsellRewardListener listener) {
        TapsellEventBus.getInstance().setAdRewardCallback(listener);
    }

    public static void setDebugMode(Context context, boolean debugMode) {
        TapsellPlatformController.setDebugMode(context, debugMode);
    }

    public static boolean isDebugMode(Context context) {
        return TapsellPlatformController.isDebugMode(context);
    }

    /**
     * The mode is passed through as a raw int, and no range check is made here.
     */
    public static void setPermissionHandlerMode(Context context, int permissionHandlerMode) {
        TapsellPlatformController.setPermissionHandlerConfig(context, permissionHandlerMode);
    }

    /**
     * @param context     application context
     * @param tapsellKey tapsell key is your apps authentication key
     * @return a boolean describing whether operation was successful.
     */
    public static boolean initialize(Context context, String tapsellKey) {
        return initialize(context, null, tapsellKey);
    }

    /**
     * @param context     application context
     * @param configuration sdk initializing configurations
     * @param tapsellKey tapsell key is your apps authentication key
     * @return a boolean describing whether operation was successful.
     */
    public static boolean initialize(Context context, TapsellConfiguration configuration, String tapsellKey) {
        // A new instance is registered on each call, before the controller is initialized.
        TapsellInjector.setDirectCommunicationService(new TapsellUnrealEngine());
        TapsellPlatformController.initialize(context, configuration, tapsellKey);
        // Returns true whatever the controller did, so the result says nothing about whether
        // initialization succeeded.
        return true;
    }

    public static boolean requestAd(Context context, final String zoneId) {
        // The shorter overloads pass null for any options or listener they lack and end in the
        // four-argument requestAd.
        return requestAd(context, zoneId, null, null);
    }

    public static boolean requestAd(Context context, final String zoneId, TapsellAdRequestOptions options) {
        return requestAd(context, zoneId, options, null);
    }

    public static void requestBannerAd(final Context context, final String zoneId, final int bannerType, final int verticalPosition, final int horizontalPosition){
        // A context that is not an Activity is silently ignored. No banner is added and nothing is
        // logged.
        if (context instanceof Activity){
            // View changes must run on the UI thread, so the work is posted to the main looper and
            // may finish after this method returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) context;
                    final ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
                    final FrameLayout frameLayout = new FrameLayout(activity);
                    // A full-size FrameLayout is added to the content view so that the banner's
                    // gravity is measured against the whole content area. Each call adds another
                    // overlay.
                    viewGroup.addView(frameLayout,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
                    // bannerType is converted through TapsellBannerType.fromValue, so its meaning
                    // depends on that mapping.
                    TapsellBannerView tapsellBannerView = new TapsellBannerView(activity,  TapsellBannerType.fromValue(bannerType),zoneId);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // For example, vertical 1 and horizontal 3 give TOP|LEFT, vertical 2 and
                    // horizontal 5 give BOTTOM|CENTER, and vertical 7 gives BOTTOM.
                    layoutParams.gravity = (verticalPosition == TapsellUnrealEngine.TOP) ? Gravity.TOP : Gravity.BOTTOM;
                    layoutParams.gravity = layoutParams.gravity | ((horizontalPosition == TapsellUnrealEngine.RIGHT)?Gravity.RIGHT:((horizontalPosition == TapsellUnrealEngine.LEFT)?Gravity.LEFT:Gravity.CENTER));
                    frameLayout.addView(tapsellBannerView,layoutParams);
                    // Raises the new overlay above the other children of the content view so the
                    // banner is not drawn under them.
                    frameLayout.bringToFront();
                }
            });
        }
    }

    public static boolean requestAd(Context context, final String zoneId, TapsellAdRequestOptions options, TapsellAdRequestListener listener) {
        TapsellPlatformController.requestAd(context, zoneId, options, listener);
        // Always true, because the request runs through the controller and its outcome arrives
        // later through the listener or the onDirect callbacks.
        return true;
    }

    @Deprecated
    public static boolean isAdReadyToShow(Context context, String zoneId) {
        // A null context is logged and answered false instead of throwing.
        if (context == null) {
            Logger.LogError("Null context");
            return false;
        }
        // Without READ_PHONE_STATE the method logs an error and reports false, even if an ad is
        // cached.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.LogError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return false;
        } else {
            return TapsellManager.isAdReadyToShow(context.getApplicationContext(), zoneId);
        }
    }

    @Deprecated
    public static boolean isAdReadyToShow(Context context, String zoneId, TapsellAdRequestOptions options) {
        if (context == null) {
            Logger.LogError("Null context");
            return false;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.LogError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return false;
        } else {
            // The options argument is not used, so this gives the same answer as the two-argument
            // form.
            return TapsellManager.isAdReadyToShow(context.getApplicationContext(), zoneId);
        }
    }

    public static String getVersion() {
        return TapsellPlatformController.getVersion();
    }

    /**
     * This method and the next two pass bandwidth limits straight to the controller, and no values
     * are validated here.
     */
    public static void setMaxAllowedBandwidthUsage(Context context, int maxAllowedBandwidthUsage) {
        TapsellPlatformController.setMaxAllowedBandwidthUsage(context, maxAllowedBandwidthUsage);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Context context, int percentage) {
        TapsellPlatformController.setMaxAllowedBandwidthUsagePercentage(context, percentage);
    }

    public static void clearBandwidthUsageConstrains(Context context) {
        TapsellPlatformController.clearBandwidthUsageConstrains(context);
    }
    public static void showAd (Context context, String adId, boolean backDisabled, boolean immersiveMode, int rotationMode, boolean showDialog, TapsellAdShowListener listener) {
        // Every show argument is forwarded unchanged, and the listener goes to the controller
        // rather than being stored by this class.
        TapsellPlatformController.showAd(context, adId, backDisabled, immersiveMode, rotationMode, showDialog, listener);
    }
}
