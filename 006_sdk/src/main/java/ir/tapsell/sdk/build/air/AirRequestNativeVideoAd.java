/*
 * Adobe AIR native function that requests a native video ad for the zone in the first argument. It
 * returns null immediately; the loader answers later through the listener, and each outcome (no
 * network, no ad, error, filled) is posted to the main thread and passed to the matching
 * TapsellAdobeAir method with the zone id.
 */
package ir.tapsell.sdk.build.air;

import android.os.Handler;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.build.AdRequestModels;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeVideoAdLoadListener;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeVideoAdLoader;

public class AirRequestNativeVideoAd implements FREFunction, NoProguardAdobeAir {
    /**
     * Main-looper handler; posting through it makes the TapsellAdobeAir calls run on the UI thread
     * regardless of the loader's calling thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        try {
            // If reading the zone id throws, the request is never sent, so ActionScript receives
            // none of the callbacks below.
            String zoneId = args[0].getAsString();
            TapsellB4ANativeVideoAdLoader.requestNativeVideoAd(context.getActivity(), zoneId, new TapsellB4ANativeVideoAdLoadListener() {
                @Override
                public void onNoNetwork() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TapsellAdobeAir.onNoNetwork(zoneId);
                        }
                    });
                }

                @Override
                public void onNoAdAvailable() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // No-ad goes through a video-specific method, while a missing network
                            // shares onNoNetwork with the banner request.
                            TapsellAdobeAir.onNoNativeVideoAdAvailable(zoneId);
                        }
                    });
                }

                @Override
                public void onError(final String message) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TapsellAdobeAir.onError(new AdRequestModels.ErrorResponse(zoneId, message));
                        }
                    });
                }

                @Override
                public void onRequestFilled(final String adHolder) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adHolder given by the loader on fill goes to ActionScript
                            // together with the zone.
                            TapsellAdobeAir.onNativeVideoAdAvailable(zoneId, adHolder);
                        }
                    });
                }
            });
        } catch (Throwable t) {
        }
        return null;
    }
}
