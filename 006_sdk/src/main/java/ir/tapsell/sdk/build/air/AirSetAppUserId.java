/*
 * Adobe AIR native function that sets the app user id through TapsellExtraPlatforms from its first
 * argument, after storing the extension and application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirSetAppUserId implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        String appUserId = null;
        try {
            appUserId = args[0].getAsString();
        } catch (Throwable t) {
        }
        // Runs even if the argument read failed, in which case null is passed as the id.
        TapsellExtraPlatforms.setAppUserId(context.getActivity(), appUserId);
        return null;
    }
}
