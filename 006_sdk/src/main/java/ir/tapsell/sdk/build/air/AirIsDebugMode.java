/*
 * Adobe AIR native function that returns whether TapsellExtraPlatforms reports debug mode, after
 * storing the extension and application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirIsDebugMode implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        try {
            return FREObject.newObject(TapsellExtraPlatforms.isDebugMode(context.getActivity()));
        } catch (Throwable t) {
            // Any failure reading the flag or wrapping it returns null to ActionScript, not false.
            return null;
        }
    }
}
