/*
 * Adobe AIR native function that sets SDK debug mode through TapsellExtraPlatforms from a Boolean
 * argument, after storing the extension and application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirSetDebugMode implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        // An unreadable or missing argument leaves this false, and false is then passed on to
        // setDebugMode.
        boolean debug = false;
        try {
            debug = args[0].getAsBool();
        } catch (Throwable t) {
        }
        TapsellExtraPlatforms.setDebugMode(context.getActivity(), debug);
        return null;
    }
}
