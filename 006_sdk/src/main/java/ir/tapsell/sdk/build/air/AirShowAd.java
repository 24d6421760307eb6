package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

/**
 * Shows an ad; arguments in order are zone id, start muted, immersive, back disabled (int) and
 * rotation mode.
 */
public class AirShowAd implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();

        String zoneId = null;
        boolean startMuted = false;
        // These defaults are never passed on, since any failed read skips showAd.
        boolean immersiveMode = true;
        int backDisabled = 0;
        boolean rotationMode = false;

        try {
            zoneId = args[0].getAsString();
            startMuted = args[1].getAsBool();
            immersiveMode = args[2].getAsBool();
            backDisabled = args[3].getAsInt();
            rotationMode = args[4].getAsBool();
            // Reached only when all five arguments read; otherwise the stack trace is printed and
            // nothing is shown.
            TapsellExtraPlatforms.showAd(context.getActivity(), zoneId, startMuted, immersiveMode, backDisabled, rotationMode);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
