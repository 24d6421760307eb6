/*
 * Adobe AIR native function that stores the calling extension context and its application context
 * in static fields of TapsellAdobeAir, then asks TapsellExtraPlatforms to clear bandwidth usage
 * constraints for the calling activity.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirClearBandwidthUsageConstrains implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        TapsellExtraPlatforms.clearBandwidthUsageConstrains(context.getActivity());
        return null;
    }
}
