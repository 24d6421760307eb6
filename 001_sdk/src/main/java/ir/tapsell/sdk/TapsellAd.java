package ir.tapsell.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.core.TapsellEventBus;
import ir.tapsell.sdk.network.remotemodels.submodels.DirectAdSuggestion;

import java.io.Serializable;
import java.util.UUID;

/**
 * A direct ad received for a zone: the server's suggestion, when it was received, and where its
 * video is (the downloaded file of a cached ad, else the stream URL).
 */
public class TapsellAd implements NoProguard, Serializable {
    private final String id;
    private final String zoneId;
    private final DirectAdSuggestion ad;
    private final long cacheTime;
    private final int cacheType;
    private String videoPath;

    public TapsellAd(String zoneId, DirectAdSuggestion ad, int cacheType) {
        this.id = UUID.randomUUID().toString();
        this.zoneId = zoneId;
        this.ad = ad;
        this.cacheType = cacheType;
        this.cacheTime = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public String getZoneId() {
        return zoneId;
    }

    public DirectAdSuggestion getAd() {
        return ad;
    }

    public int getCacheType() {
        return cacheType;
    }

    public boolean isRewardedAd() {
        return ad != null && ad.getCreative() != null && ad.getCreative().isRewarded();
    }

    /**
     * An ad is past its expiry once its lifetime from the server has passed since it was received.
     */
    public boolean isExpired() {
        Long lifetime = ad == null ? null : ad.getExpirationTimeInMillis();
        return lifetime != null && cacheTime + lifetime < System.currentTimeMillis();
    }

    public String getVideoPath() {
        if (videoPath != null)
            return videoPath;
        return ad == null || ad.getCreative() == null ? null : ad.getCreative().getVideoUrl();
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Opens the ad's full-screen player on the main thread; the listener hears opened and closed.
     */
    public void show(final Context context, final TapsellShowOptions options, final TapsellAdShowListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    TapsellEventBus.getInstance().subscribeAdShowCallbacks(id, listener);
                Intent intent = new Intent(context, TapsellAdActivity.class);
                intent.putExtra(TapsellAdActivity.EXTRA_AD, TapsellAd.this);
                intent.putExtra(TapsellAdActivity.EXTRA_OPTIONS, options == null ? new TapsellShowOptions() : options);
                if (!(context instanceof android.app.Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
