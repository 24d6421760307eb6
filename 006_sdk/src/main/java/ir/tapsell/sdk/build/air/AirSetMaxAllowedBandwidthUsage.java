/*
 * Adobe AIR native function that passes an integer maximum bandwidth usage from ActionScript to
 * TapsellExtraPlatforms, after storing the extension and application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirSetMaxAllowedBandwidthUsage implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        // If the first argument is missing or not an int, the setter still runs with 0.
        int usage = 0;
        try {
            usage = args[0].getAsInt();
        } catch (Throwable t) {
        }
        TapsellExtraPlatforms.setMaxAllowedBandwidthUsage(context.getActivity(), usage);
        return null;
    }
}
