package ir.tapsell.sdk;

import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeVideoAdLoadListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A B4A app's load listener for native banners and videos: records each answer as the ad id,
 * "error " + the error, or "noAd".
 */
final class B4ALoadRecorder implements TapsellB4ANativeBannerAdLoadListener, TapsellB4ANativeVideoAdLoadListener {
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Override
    public void onRequestFilled(String adId) {
        heard.add(adId);
    }

    @Override
    public void onError(String error) {
        heard.add("error " + error);
    }

    @Override
    public void onNoAdAvailable() {
        heard.add("noAd");
    }

    @Override
    public void onNoNetwork() {
        TapsellB4ANativeBannerAdLoadListener.super.onNoNetwork();
    }

    /** The oldest answer not taken yet, once there is one. */
    String next() {
        SdkTestSupport.await(() -> !heard.isEmpty());
        return heard.remove(0);
    }
}
