/*
 * Static entry points for the Qt side, forwarding setup, interstitial requests, showing and
 * settings calls to TapsellPlatformController, native requests to TapsellNativeManager, and
 * banners to TapsellBannerView. Native banner and video ads take two steps. First,
 * requestNative*Ad wraps each returned suggestion, sends its doing report, stores the wrapper in a
 * synchronized map keyed by the suggestion id, and passes that id with the ad's fields to the
 * listener. Later the caller hands the id back to onNative*AdShown or onNative*AdClicked, which
 * look the wrapper up to send the done report at most once, and on a click also fire the trackers
 * and open the call-to-action URL. Unknown ids are only logged. Banners are built on the main
 * thread and overlaid on the activity's content.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.bannerads.TapsellBannerViewEventListener;
import ir.tapsell.sdk.bannerads.TapsellQtBannerViewEventListener;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;
import ir.tapsell.sdk.nativeads.QtNativeBannerAdWrapper;
import ir.tapsell.sdk.nativeads.QtNativeVideoAdWrapper;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdListener;
import ir.tapsell.sdk.nativeads.TapsellNativeManager;
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAdRequestListener;
import ir.tapsell.sdk.nativeads.TapsellQtNativeListener;
import ir.tapsell.sdk.network.remote.WebServices;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TapsellQtModule implements NoProguard{
	private static final String TAG = "TapsellQt";

	/**
	 * Position codes for requestBannerAd. Only TOP, LEFT and RIGHT are compared, so any other
	 * vertical value means bottom and any other horizontal value means center.
	 */
	private static final int TOP = 1;
	private static final int BOTTOM = 2;
	private static final int LEFT = 3;
	private static final int RIGHT = 4;
	private static final int CENTER = 5;

	/**
	 * Native banner wrappers keyed by suggestion id string. An entry is added for each available
	 * ad, and nothing in this class removes one. A repeated id replaces the earlier wrapper and
	 * its reported flags.
	 */
	private static final Map<String, QtNativeBannerAdWrapper> cachedNativeBannerAds = Collections.synchronizedMap(new HashMap<String, QtNativeBannerAdWrapper>());
	/**
	 * Native video wrappers, keyed the same way. getCachedQtVideoAds returns this live map, so
	 * code outside this class shares it.
	 */
	private static final Map<String, QtNativeVideoAdWrapper> cachedQtNativeVideoAds = Collections.synchronizedMap(new HashMap<String, QtNativeVideoAdWrapper>());

	public static void initialize(Context context, String appKey) {
		TapsellPlatformController.initialize(context, appKey);
	}

	/**
	 * cached is unboxed, so a null value throws NullPointerException before any request is made.
	 */
	public static void requestAd(Context context, String zoneId, Boolean cached) {
		TapsellAdRequestOptions tapsellAdRequestOptions = new TapsellAdRequestOptions();
		// 1 = cached, 2 = streamed
		tapsellAdRequestOptions.setCacheType(cached ? 1 : 2);
		TapsellPlatformController.requestAd(context, zoneId, tapsellAdRequestOptions);
	}

	public static void showAd(Context context, String adId, Boolean backDisabled, Boolean immersiveMode, Integer rotationMode, Boolean showDialog) {
		TapsellPlatformController.showAd(context, adId, backDisabled, immersiveMode, rotationMode, showDialog);
	}

	/**
	 * Returns at once. The result arrives through the anonymous listener, which adds the zone id
	 * to each callback before forwarding it to the Qt listener.
	 */
	public static void requestNativeBannerAd(final Activity activity, final String zoneId, final TapsellQtNativeListener listener) {
		TapsellNativeManager.getNativeBannerAd(activity, zoneId, new TapsellNativeBannerAdListener() {
			@Override
			public void onAdAvailable(NativeBannerAdSuggestion adSuggestion) {
				QtNativeBannerAdWrapper qtNativeBannerAdWrapper = new QtNativeBannerAdWrapper(adSuggestion);
				// The doing report is sent as soon as the ad arrives, and the flag on the wrapper
				// records that it was sent.
				if (qtNativeBannerAdWrapper.getAdSuggestion() != null) {
					qtNativeBannerAdWrapper.getAdSuggestion().reportAdIsDoing(activity);
					qtNativeBannerAdWrapper.setDoingStateReported(true);
				}

				// The key is the same id string given to the listener, which is what lets the
				// shown and clicked calls find this wrapper later.
				cachedNativeBannerAds.put(adSuggestion.getSuggestionId().toString(), qtNativeBannerAdWrapper);

				// Argument order is title, description, icon, call-to-action text, then the
				// portrait and then the landscape image URL.
				listener.onBannerAdAvailable(zoneId, adSuggestion.getSuggestionId().toString(),
						adSuggestion.getTitle(),
						adSuggestion.getDescription(),
						adSuggestion.getIconUrl(),
						adSuggestion.getCreative().getCallToActionText(),
						adSuggestion.getCreative().getPortraitStaticImageUrl(),
						adSuggestion.getCreative().getLandscapeStaticImageUrl()
				);
			}

			@Override
			public void onError(String s) {
				listener.onError(zoneId, s);
			}

			@Override
			public void onNoAdAvailable() {
				listener.onNoAdAvailable(zoneId);
			}

			@Override
			public void onNoNetwork() {
				listener.onNoNetwork(zoneId);
			}
		});
	}

	/**
	 * Returns the map itself, not a copy.
	 */
	public static Map<String, QtNativeVideoAdWrapper> getCachedQtVideoAds(){
		return cachedQtNativeVideoAds;
	}

	public static void requestNativeVideoAd(final Activity activity, final String zoneId, final TapsellQtNativeListener listener) {
		TapsellNativeManager.getNativeVideoAd(activity, zoneId, new TapsellNativeVideoAdRequestListener() {
			@Override
			public void onAdAvailable(NativeVideoAdSuggestion adSuggestion) {
				// Same flow as the banner path. The listener gets the single video URL in place of
				// the two image URLs.
				QtNativeVideoAdWrapper qtNativeVideoAdWrapper = new QtNativeVideoAdWrapper(adSuggestion);
				if (qtNativeVideoAdWrapper.getAdSuggestion() != null) {
					qtNativeVideoAdWrapper.getAdSuggestion().reportAdIsDoing(activity);
					qtNativeVideoAdWrapper.setDoingStateReported(true);
				}

				cachedQtNativeVideoAds.put(adSuggestion.getSuggestionId().toString(), qtNativeVideoAdWrapper);

				listener.onVideoAdAvailable(zoneId, adSuggestion.getSuggestionId().toString(),
						adSuggestion.getTitle(),
						adSuggestion.getDescription(),
						adSuggestion.getIconUrl(),
						adSuggestion.getCreative().getCallToActionText(),
						adSuggestion.getCreative().getVideoUrl()
				);
			}

			@Override
			public void onError(String s) {
				listener.onError(zoneId, s);
			}

			@Override
			public void onNoAdAvailable() {
				listener.onNoAdAvailable(zoneId);
			}

			@Override
			public void onNoNetwork() {
				listener.onNoNetwork(zoneId);
			}
		});
	}

	/**
	 * Sends the done report only if neither an earlier shown call nor an earlier click has sent
	 * it. Here the flag is set after the report call.
	 */
	public static void onNativeBannerAdShown(Context context, String id) {
		Logger.LogError("onNativeBannerAdShown");
		if (cachedNativeBannerAds != null) {
			if (cachedNativeBannerAds.containsKey(id)) {
				QtNativeBannerAdWrapper nativeBannerAdWrapper = cachedNativeBannerAds.get(id);
				if (nativeBannerAdWrapper != null && nativeBannerAdWrapper.getAdSuggestion() != null) {
					Logger.LogError("valid ad wrapper");
					if (!nativeBannerAdWrapper.isDoneStateReported()) {
						Logger.LogError("done state not reported");
						nativeBannerAdWrapper.getAdSuggestion().reportAdIsDone(context, null);
						nativeBannerAdWrapper.setDoneStateReported(true);
					}
				} else {
					Logger.LogError("Clicked ad is null");
				}
			} else {
				Logger.LogError("Id passed for clicked native ad not found");
			}
		} else {
			Logger.LogError("Invalid map of clicked native ads.");
		}
	}

	/**
	 * Sends the third-party trackers, the once-only done report, then opens the call-to-action
	 * URL.
	 */
	public static void onNativeBannerAdClicked(Context context, String id) {
		Logger.LogError("onNativeBannerAdClicked");
		if (cachedNativeBannerAds != null) {
			if (cachedNativeBannerAds.containsKey(id)) {
				QtNativeBannerAdWrapper nativeBannerAdWrapper = cachedNativeBannerAds.get(id);
				if (nativeBannerAdWrapper != null && nativeBannerAdWrapper.getAdSuggestion() != null) {
					Logger.LogError("call third party trackers");
					// Third-party trackers are sent on every click, unlike the done report, which
					// is guarded by its flag.
					if (nativeBannerAdWrapper.getAdSuggestion().getCreative() != null && nativeBannerAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls() != null) {
						for (int i = 0; i < nativeBannerAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().size(); i++) {
							Logger.LogError("call tracker:" + nativeBannerAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
							WebServices.callUrl(context, nativeBannerAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
						}
					}

					// The flag is set before the report here, whereas the shown path sets it
					// after.
					if (!nativeBannerAdWrapper.isDoneStateReported()) {
						nativeBannerAdWrapper.setDoneStateReported(true);
						nativeBannerAdWrapper.getAdSuggestion().reportAdIsDone(context, null);
					}

					String uriString = nativeBannerAdWrapper.getAdSuggestion().getCreative().getCallToActionUrl();
					// Opens the URL through ACTION_VIEW. Android requires FLAG_ACTIVITY_NEW_TASK
					// when starting an activity from a non-Activity context, such as an
					// application context.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
					if (!(context instanceof Activity))
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(context != null) {
						context.startActivity(intent);
					}
				} else {
					Logger.LogError("Clicked ad is null");
				}
			} else {
				Logger.LogError("Id passed for clicked native ad not found");
			}
		} else {
			Logger.LogError("Invalid map of clicked native ads.");
		}
	}

	/**
	 * Video counterpart of onNativeBannerAdShown, reading the video map.
	 */
	public static void onNativeVideoAdShown(Context context, String id) {
		Logger.LogError("onNativeVideoAdShown");
		if (cachedQtNativeVideoAds != null) {
			if (cachedQtNativeVideoAds.containsKey(id)) {
				QtNativeVideoAdWrapper nativeVideoAdWrapper = cachedQtNativeVideoAds.get(id);
				if (nativeVideoAdWrapper != null && nativeVideoAdWrapper.getAdSuggestion() != null) {
					Logger.LogError("valid ad wrapper");
					if (!nativeVideoAdWrapper.isDoneStateReported()) {
						Logger.LogError("done state not reported");
						nativeVideoAdWrapper.getAdSuggestion().reportAdIsDone(context, null);
						nativeVideoAdWrapper.setDoneStateReported(true);
					}
				} else {
					Logger.LogError("Clicked ad is null");
				}
			} else {
				Logger.LogError("Id passed for clicked native ad not found");
			}
		} else {
			Logger.LogError("Invalid map of clicked native ads.");
		}
	}

	/**
	 * Video counterpart of onNativeBannerAdClicked. Trackers, done report and call-to-action
	 * intent follow the same order.
	 */
	public static void onNativeVideoAdClicked(Context context, String id) {
		Logger.LogError("onNativeVideoAdClicked");
		if (cachedQtNativeVideoAds != null) {
			if (cachedQtNativeVideoAds.containsKey(id)) {
				QtNativeVideoAdWrapper nativeVideoAdWrapper = cachedQtNativeVideoAds.get(id);
				if (nativeVideoAdWrapper != null && nativeVideoAdWrapper.getAdSuggestion() != null) {
					Logger.LogError("call third party trackers");
					// Same as the banner case.
					if (nativeVideoAdWrapper.getAdSuggestion().getCreative() != null && nativeVideoAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls() != null) {
						for (int i = 0; i < nativeVideoAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().size(); i++) {
							Logger.LogError("call tracker:" + nativeVideoAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
							WebServices.callUrl(context, nativeVideoAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
						}
					}

					if (!nativeVideoAdWrapper.isDoneStateReported()) {
						nativeVideoAdWrapper.setDoneStateReported(true);
						nativeVideoAdWrapper.getAdSuggestion().reportAdIsDone(context, null);
					}

					String uriString = nativeVideoAdWrapper.getAdSuggestion().getCreative().getCallToActionUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
					if (!(context instanceof Activity))
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(context != null) {
						context.startActivity(intent);
					}
				} else {
					Logger.LogError("Clicked ad is null");
				}
			} else {
				Logger.LogError("Id passed for clicked native ad not found");
			}
		} else {
			Logger.LogError("Invalid map of clicked native ads.");
		}
	}

	/**
	 * Returns before the banner exists. The view work is posted to the main looper because Android
	 * views must be created and attached on the UI thread.
	 */
	public static void requestBannerAd(final Activity activity, final String zoneId, final int bannerType, final int verticalPosition, final int horizontalPosition, final TapsellQtBannerViewEventListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				final TapsellBannerView bannerView = new TapsellBannerView(activity, TapsellBannerType.fromValue(bannerType), zoneId, new TapsellBannerViewEventListener() {
					@Override
					public void onNoAdAvailable() {
						listener.onNoAdAvailable(zoneId);
					}

					@Override
					public void onNoNetwork() {
						listener.onNoNetwork(zoneId);
					}

					@Override
					public void onError(String s) {
						listener.onError(zoneId, s);
					}

					@Override
					public void onRequestFilled() {
						listener.onRequestFilled(zoneId);
					}

					@Override
					public void onHideBannerView() {
						listener.onHideBannerView(zoneId);
					}
				});

				FrameLayout layout = new FrameLayout(activity);

				// Example: vertical 1 gives TOP, while vertical 2 or 0 gives BOTTOM. Horizontal 4
				// gives RIGHT, 3 gives LEFT, and 5 or any other value gives CENTER. So (1, 4)
				// yields the gravity TOP|RIGHT for a banner that wraps its content.
				int vertical = verticalPosition == TOP ? Gravity.TOP : Gravity.BOTTOM;
				int horizontal = horizontalPosition == RIGHT ? Gravity.RIGHT :
						horizontalPosition == LEFT ? Gravity.LEFT : Gravity.CENTER;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, vertical | horizontal);

				layout.addView(bannerView, params);

				// Each call adds a new full-screen FrameLayout over the existing content, so two
				// calls stack two layouts, each holding its own banner.
				activity.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				bannerView.setVisibility(View.VISIBLE);
				// Requests a redraw of the content root so the added overlay appears.
				activity.findViewById(android.R.id.content).invalidate();
			}
		});
	}

	/**
	 * This method and the ones after it pass their arguments unchanged to
	 * TapsellPlatformController.
	 */
	public static void setDebugMode(Context context, Boolean isDebug) {
		TapsellPlatformController.setDebugMode(context, isDebug);
	}

	public static boolean isDebugMode(Context context) {
		return TapsellPlatformController.isDebugMode(context);
	}

	public static void setAppUserId(Context context, String appUserId) {
		TapsellPlatformController.setAppUserId(context, appUserId);
	}

	public static String getAppUserId(Context context) {
		return TapsellPlatformController.getAppUserId(context);
	}

	public static void setPermissionHandlerConfig(Context context, int config) {
		TapsellPlatformController.setPermissionHandlerConfig(context, config);
	}

	public static String getVersion() {
		return TapsellPlatformController.getVersion();
	}

	public static void setMaxAllowedBandwidthUsage(Context context, int maxAllowedUsageInByte) {
		TapsellPlatformController.setMaxAllowedBandwidthUsage(context, maxAllowedUsageInByte);
	}

	public static void setMaxAllowedBandwidthUsagePercentage(Context context, int maxAllowedUsagePercentage) {
		TapsellPlatformController.setMaxAllowedBandwidthUsagePercentage(context, maxAllowedUsagePercentage);
	}

	public static void clearBandwidthUsageConstrains(Context context) {
		TapsellPlatformController.clearBandwidthUsageConstrains(context);
	}
}
