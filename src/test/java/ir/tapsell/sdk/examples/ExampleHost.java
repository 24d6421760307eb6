package ir.tapsell.sdk.examples;

import android.app.Activity;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellCocos2DListener;
import ir.tapsell.sdk.TapsellQtListener;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * What an example's host side does with what it hears: prints it under the host's tag and keeps
 * the last answer heard per key (a zone, or a key of the example's own): an ad id or a callback name.
 */
final class ExampleHost {
    final Map<String, String> answers = new ConcurrentHashMap<>();
    private final String tag;

    ExampleHost(String tag) {
        this.tag = tag;
    }

    void print(String line) {
        System.out.println("[" + tag + "] " + line);
    }

    void heard(String key, String answer, String line) {
        print(line);
        answers.put(key, answer);
    }

    /**
     * Direct ads: requests a cached zone, a streamed zone and an empty one, and once each is
     * answered shows the streamed ad.
     */
    void requestAndShowDirectAds(Activity activity, BiConsumer<String, Boolean> requestAd, Consumer<String> showAd) {
        String[] zones = {"zone-cached", "zone-streamed", "zone-empty"};
        for (String zone : zones)
            requestAd.accept(zone, !zone.equals("zone-streamed"));
        SdkTestSupport.await(() -> answers.keySet().containsAll(Arrays.asList(zones)));
        showAd.accept(answers.get("zone-streamed"));
        // The system opens the SDK's player; its video plays to the end and the player closes.
        print("showAd -> the player opens and plays to the end");
        SdkTestSupport.playStartedAd(activity);
    }

    /**
     * The direct-ad callbacks, as Cocos2d-x, Qt and B4A get them: each printed, and the answer to
     * a request kept for its zone.
     */
    static class DirectAdListener implements TapsellCocos2DListener, TapsellQtListener {
        private final ExampleHost host;

        DirectAdListener(ExampleHost host) {
            this.host = host;
        }

        @Override
        public void onAdAvailable(String zoneId, String adId) {
            host.heard(zoneId, adId, "onAdAvailable zone=" + zoneId + " ad=" + adId);
        }

        @Override
        public void onError(String zoneId, String error) {
            host.heard(zoneId, "onError", "onError zone=" + zoneId + " error=" + error);
        }

        @Override
        public void onNoAdAvailable(String zoneId) {
            host.heard(zoneId, "onNoAdAvailable", "onNoAdAvailable zone=" + zoneId);
        }

        @Override
        public void onNoNetwork(String zoneId) {
            host.heard(zoneId, "onNoNetwork", "onNoNetwork zone=" + zoneId);
        }

        @Override
        public void onExpiring(String zoneId, String adId) {
            host.print("onExpiring zone=" + zoneId + " ad=" + adId);
        }

        @Override
        public void onOpened(String zoneId, String adId) {
            host.print("onOpened zone=" + zoneId + " ad=" + adId);
        }

        @Override
        public void onClosed(String zoneId, String adId) {
            host.print("onClosed zone=" + zoneId + " ad=" + adId);
        }

        @Override
        public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
            host.print("onAdShowFinished zone=" + zoneId + " ad=" + adId + " completed=" + completed + " rewarded=" + rewarded);
        }
    }
}
