/*
 * Adobe AIR native function that takes serialized ad data from its first argument and hands it to
 * TapsellB4ANativeBannerAdLoader.getNativeBannerAd, after recording the extension and application
 * contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import android.os.Handler;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoader;

public class AirFillNativeBannerAd implements FREFunction, NoProguardAdobeAir {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        try {
            // A missing argument or any exception from the loader is caught and dropped, so the
            // caller always gets null and no result from the loader.
            String adData = args[0].getAsString();
            TapsellB4ANativeBannerAdLoader.getNativeBannerAd(adData);
        } catch (Throwable t) {
        }
        return null;
    }
}
