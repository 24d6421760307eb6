/*
 * A request goes through WebServices, and its first suggestion becomes a TapsellAd. For a cached
 * request InternetCacher downloads the video first. adReceived then stores the ad and reports it
 * available on the db thread, and schedules a check just past the ad's lifetime that prunes the
 * zone's expired ads and reports them expiring. getReadyAd and isAdReadyToShow only read the
 * stored ads, while getValidCachedAd also prunes them.
 */
package ir.tapsell.sdk;

import android.content.Context;
import android.util.Pair;

import ir.tapsell.sdk.core.TapsellEventBus;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.models.ClientCachingStrategy;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.remotemodels.CachingValidityResponseModel;
import ir.tapsell.sdk.network.remotemodels.SuggestionListDirectResponseModel;
import ir.tapsell.sdk.network.remotemodels.submodels.DirectAdSuggestion;
import ir.tapsell.sdk.network.requestmodels.UserExtraInfo;
import ir.tapsell.sdk.network.requestmodels.VideoSuggestionsListRequest;
import ir.tapsell.sdk.network.requestqueue.TapsellRequestQueue;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;
import ir.tapsell.sdk.networkcacheutils.FileCache;
import ir.tapsell.sdk.networkcacheutils.InternetCacher;
import ir.tapsell.sdk.utils.ClientDoneAndDoingRecorder;
import ir.tapsell.sdk.utils.DatabaseHelper;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The direct ads engine: requests suggestions for a zone, keeps the received ads in the database
 * until they are shown or expire, and reports every result through TapsellEventBus.
 */
public class TapsellManager {

    /**
     * Reports each received ad as expiring once its lifetime has passed, to the listeners that hold
     * it then; found only by a later request, the expiry would drop that request's listener too.
     */
    private static final ScheduledExecutorService expiryTimer = Executors.newSingleThreadScheduledExecutor();

    private TapsellManager() {
    }

    /**
     * Starts the queue of pending reports and refreshes the caching strategy when the stored one no
     * longer holds.
     */
    public static void initialize(final Context context) {
        // Called only for its side effect of creating the queue; the returned instance is not
        // kept.
        TapsellRequestQueue.getInstance(context);
        // The counts are read once and reused for the check, the request and the stored strategy;
        // getCachingStrategy takes them as (second, first), the reverse of isCachingStrategyValid.
        final Pair<Integer, Integer> doingAndDone = ClientDoneAndDoingRecorder.getDoingAndDoneRecordCount(context);
        ClientCachingStrategy strategy = TapsellDatabase.getInstance().getClientCachingStrategy(context);
        // A stored strategy that still holds skips the network call; when none is stored (null),
        // the call is always made.
        if (strategy != null && strategy.isCachingStrategyValid(doingAndDone.first, doingAndDone.second))
            return;
        WebServices.getCachingStrategy(context, null, doingAndDone.second, doingAndDone.first, new WebServices.Callback<CachingValidityResponseModel>() {
            @Override
            public void onSuccess(final CachingValidityResponseModel result) {
                if (result == null)
                    return;
                // The strategy is built from the counts read at the start, not recounted, and
                // written on the db thread.
                DatabaseHelper.runOnDbAccessThread(new Runnable() {
                    @Override
                    public void run() {
                        TapsellDatabase.getInstance().setClientCachingStrategy(context,
                                ClientCachingStrategy.fromServerResult(result, doingAndDone.first, doingAndDone.second));
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Only logged: no strategy is stored, so the next initialize asks again unless a
                // valid one has been stored by then.
                Logger.LogError("Caching strategy not received: " + statusCode);
            }

            @Override
            public void onNoNetwork() {
            }
        });
    }

    /**
     * A null zone matches only ads stored with a null zone; an empty string counts as a zone of
     * its own here.
     */
    private static boolean sameZone(String zoneId, TapsellAd ad) {
        return zoneId == null ? ad.getZoneId() == null : zoneId.equals(ad.getZoneId());
    }

    /**
     * The first stored ad of the zone that has not expired. Expired ones are dropped and reported
     * as expiring. Runs on the db thread.
     */
    public static TapsellAd getValidCachedAd(Context context, String zoneId, TapsellAdRequestOptions options) {
        TapsellAd valid = null;
        // The loop goes on past the first valid ad so every expired ad of the zone is pruned: with
        // stored ads A expired, B valid and C expired, A and C are removed and reported, and B is
        // returned.
        for (TapsellAd ad : TapsellDatabase.getInstance().getCachedAds(context)) {
            if (!sameZone(zoneId, ad))
                continue;
            if (ad.isExpired()) {
                TapsellDatabase.getInstance().removeCachedAd(context, ad);
                TapsellEventBus.getInstance().notifyOnExpiring(zoneId, ad);
            } else if (valid == null) {
                valid = ad;
            }
        }
        return valid;
    }

    public static boolean isAdReadyToShow(final Context context, final String zoneId) {
        return getReadyAd(context, zoneId) != null;
    }

    /**
     * The first stored ad of the zone that has not expired, or null.
     */
    public static TapsellAd getReadyAd(final Context context, final String zoneId) {
        // Read-only: unlike getValidCachedAd it neither removes nor reports expired ads, and it
        // stops at the first match.
        for (TapsellAd ad : TapsellDatabase.getInstance().getCachedAds(context))
            if (sameZone(zoneId, ad) && !ad.isExpired())
                return ad;
        return null;
    }

    /**
     * Posts the request for the zone. The first suggestion becomes the zone's ad; a cached request
     * (type 1) downloads its video before the ad is reported, a streamed one (type 2) does not.
     */
    public static void requestAd(final Context context, final String zoneId, final TapsellAdRequestOptions options) {
        // options must not be null, because its cache type is read first.
        final int cacheType = options.getCacheType();
        VideoSuggestionsListRequest request = new VideoSuggestionsListRequest();
        request.setZoneId(zoneId);
        request.setUserExtraInfo(UserExtraInfo.getInstance(context));
        request.setClientRequestedCacheType(cacheType);
        WebServices.getAllSuggestions(context, request, new WebServices.Callback<SuggestionListDirectResponseModel>() {
            @Override
            public void onSuccess(SuggestionListDirectResponseModel result) {
                if (result == null || result.getSuggestions() == null || result.getSuggestions().isEmpty()) {
                    TapsellEventBus.getInstance().notifyOnNoAdAvailable(zoneId);
                    return;
                }
                DirectAdSuggestion suggestion = result.getSuggestions().get(0);
                // The receive time is stamped here, before any download, so the download time
                // counts against the ad's lifetime.
                final TapsellAd ad = new TapsellAd(zoneId, suggestion, cacheType);
                // Cache type 2, or a cached ad with no video URL, is reported at once with no
                // file; its video path stays the URL or null.
                if (cacheType != VideoSuggestionsListRequest.CACHE_TYPE_CACHED || ad.getVideoPath() == null) {
                    adReceived(context, ad);
                    return;
                }
                InternetCacher.getInstance().getFileAsync(context, ad.getVideoPath(), FileCache.getVideoCacheOptions(context),
                        String.valueOf(suggestion.getSuggestionId()), new InternetCacher.FileDownloadListener() {
                            @Override
                            public void onFileDownloaded(String url, File file) {
                                ad.setVideoPath(file.getAbsolutePath());
                                adReceived(context, ad);
                            }

                            @Override
                            public void onNoNetwork(String url) {
                                // On either download failure nothing is stored, and only the
                                // zone's result is reported.
                                TapsellEventBus.getInstance().notifyOnNoNetwork(zoneId);
                            }

                            @Override
                            public void onDownloadFailed(String url) {
                                TapsellEventBus.getInstance().notifyOnError(zoneId, "Could not download the ad's video");
                            }
                        });
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // A null error leaves an empty tail: status 500 gives "Ad request failed (500): ".
                TapsellEventBus.getInstance().notifyOnError(zoneId, "Ad request failed (" + statusCode + "): "
                        + (error == null ? "" : error.getMessage()));
            }

            @Override
            public void onNoNetwork() {
                TapsellEventBus.getInstance().notifyOnNoNetwork(zoneId);
            }
        });
    }

    /**
     * Storing and reporting go to the db thread, but the expiry check is scheduled on the calling
     * thread at once, so the timer can be set before the ad is stored.
     */
    private static void adReceived(final Context context, final TapsellAd ad) {
        DatabaseHelper.runOnDbAccessThread(new Runnable() {
            @Override
            public void run() {
                TapsellDatabase.getInstance().cacheNewAd(context, ad);
                TapsellEventBus.getInstance().notifyOnAdAvailable(ad.getZoneId(), ad);
            }
        });
        Long lifetime = ad.getAd().getExpirationTimeInMillis();
        // With no lifetime from the server the ad never expires, and no check is scheduled.
        if (lifetime != null)
            expiryTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    // Pruning reads and writes the database, so it runs on the db thread.
                    DatabaseHelper.runOnDbAccessThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is ignored; the call runs only to prune. An ad already
                            // removed when it was opened is not found, so nothing is reported for
                            // it.
                            getValidCachedAd(context, ad.getZoneId(), null);
                        }
                    });
                }
            }, lifetime + 1, TimeUnit.MILLISECONDS);
    }

    public static void setMaxAllowedBandwidthUsage(Context context, long maxBpsSpeed) {
        DownloadConfig.setMaxAllowedBandwidthUsage(context, maxBpsSpeed);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Context context, int maxPercentage) {
        DownloadConfig.setMaxAllowedBandwidthUsagePercentage(context, maxPercentage);
    }

    public static void clearBandwidthUsageConstrains(Context context) {
        DownloadConfig.clearBandwidthUsageConstraints(context);
    }
}
