/*
 * Adobe AIR native function that turns automatic permission handling on or off through
 * TapsellExtraPlatforms, after storing the extension and application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirSetAutoHandlePermissions implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        // Stays false if the first argument is missing or not a Boolean, and the setter is still
        // called with it.
        boolean autoHandle = false;
        try {
            autoHandle = args[0].getAsBool();
        } catch (Throwable t) {
        }
        TapsellExtraPlatforms.setAutoHandlePermissions(context.getActivity(), autoHandle);
        return null;
    }
}
