/*
 * Adobe AIR native function that passes an integer maximum bandwidth usage percentage to
 * TapsellExtraPlatforms, after storing the extension and application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirSetMaxAllowedBandwidthUsagePercentage implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        int usagePercentage = 0;
        try {
            // No range check happens here: a value such as 150 is passed on as read, and an
            // unreadable argument sends 0.
            usagePercentage = args[0].getAsInt();
        } catch (Throwable t) {
        }
        TapsellExtraPlatforms.setMaxAllowedBandwidthUsagePercentage(context.getActivity(), usagePercentage);
        return null;
    }
}
