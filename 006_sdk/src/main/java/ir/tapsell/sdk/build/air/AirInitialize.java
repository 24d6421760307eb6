/*
 * Adobe AIR native function that initializes the SDK through TapsellExtraPlatforms with the key
 * passed as the first argument, after storing the extension and application contexts in
 * TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;

public class AirInitialize implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        String tapsellKey = null;
        try {
            tapsellKey = args[0].getAsString();
        } catch (Throwable t) {
        }
        // Null here means the key argument was missing or unreadable, for example an empty args
        // array, and initialization is then skipped.
        if (tapsellKey != null) {
            TapsellExtraPlatforms.initialize(context.getActivity(), tapsellKey);
        }
        return null;
    }
}
