/*
 * Adobe AIR native function that returns the app user id held by TapsellExtraPlatforms to
 * ActionScript, first recording the extension and application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirGetAppUserId implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        try {
            return FREObject.newObject(TapsellExtraPlatforms.getAppUserId(context.getActivity()));
        } catch (Throwable t) {
            // Any failure while fetching the id or wrapping it yields null rather than an
            // exception.
            return null;
        }
    }
}
