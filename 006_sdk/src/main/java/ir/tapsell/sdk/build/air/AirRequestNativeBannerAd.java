/*
 * Adobe AIR native function that requests a native banner ad for the zone given as the first
 * argument and forwards the outcome to TapsellAdobeAir. The call returns null at once; the loader
 * reports later through the listener, and each callback re-posts its result to the main thread
 * tagged with the requested zone.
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
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoader;

public class AirRequestNativeBannerAd implements FREFunction, NoProguardAdobeAir {
    /**
     * Bound to the main looper, so every TapsellAdobeAir callback runs on the UI thread whatever
     * thread the loader reports from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        try {
            // Captured by each callback so results name the zone they were requested for; if this
            // read fails no request is made and no callback fires.
            String zoneId = args[0].getAsString();
            TapsellB4ANativeBannerAdLoader.requestNativeBannerAd(context.getActivity(), zoneId, new TapsellB4ANativeBannerAdLoadListener() {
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
                            TapsellAdobeAir.onNoNativeBannerAdAvailable(zoneId);
                        }
                    });
                }

                @Override
                public void onError(final String message) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The loader's message is paired with the zone in an ErrorResponse
                            // before reaching ActionScript.
                            TapsellAdobeAir.onError(new AdRequestModels.ErrorResponse(zoneId, message));
                        }
                    });
                }

                @Override
                public void onRequestFilled(final String adHolder) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adHolder string from the loader is forwarded unchanged together
                            // with the zone.
                            TapsellAdobeAir.onNativeBannerAdAvailable(zoneId, adHolder);
                        }
                    });
                }
            });
        } catch (Throwable t) {
        }
        return null;
    }
}
