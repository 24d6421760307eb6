/*
 * Adobe AIR native function that reads five display options from ActionScript and asks
 * TapsellExtraPlatforms to show the cached ad with them, after storing the extension and
 * application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

/**
 * Shows a cached ad; arguments in order are ad id, back disabled, immersive mode, rotation mode
 * (int) and show dialog.
 */
public class AirShowAd implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();

        String adId = null;
        boolean backDisabled = false;
        boolean immersiveMode = true;
        int rotationMode = 0;
        boolean showDialog = false;

        // showAd shares this try with the five reads, so a missing or mistyped argument at any
        // position skips showing the ad entirely.
        try {
            adId = args[0].getAsString();
            backDisabled = args[1].getAsBool();
            immersiveMode = args[2].getAsBool();
            rotationMode = args[3].getAsInt();
            showDialog = args[4].getAsBool();
            TapsellExtraPlatforms.showAd(context.getActivity(), adId, backDisabled, immersiveMode, rotationMode, showDialog);
        } catch (Throwable t) {
            // Unlike the other AIR functions here, the failure is printed rather than swallowed
            // silently; null is still returned.
            t.printStackTrace();
        }

        return null;
    }
}
