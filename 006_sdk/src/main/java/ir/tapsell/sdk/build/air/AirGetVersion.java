/*
 * Adobe AIR native function that reports the SDK version as a fixed string, after recording the
 * extension and application contexts in TapsellAdobeAir.
 */
package ir.tapsell.sdk.build.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;

public class AirGetVersion implements FREFunction, NoProguardAdobeAir {

    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        try {
            return FREObject.newObject("3.0.27");
        } catch (Throwable t) {
            // If building the FREObject fails, null is returned instead.
            return null;
        }
    }
}
