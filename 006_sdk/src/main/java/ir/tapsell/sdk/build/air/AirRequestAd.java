/*
 * Adobe AIR native function that logs the activity's view tree at error level, then requests an ad
 * for a zone through TapsellExtraPlatforms using the zone id and cacheable flag arguments.
 * Separate try blocks keep a logging failure from blocking the request.
 */
package ir.tapsell.sdk.build.air;

import android.view.View;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ir.tapsell.sdk.NoProguardAdobeAir;
import ir.tapsell.sdk.TapsellAdobeAir;
import ir.tapsell.sdk.TapsellExtraPlatforms;
import ir.tapsell.sdk.logger.Logger;

public class AirRequestAd implements FREFunction, NoProguardAdobeAir {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        TapsellAdobeAir.extensionContext = context;
        TapsellAdobeAir.appContext = context.getActivity().getApplicationContext();
        String zoneId = null;
        boolean cacheable = false;
        try {
            View rootView = context.getActivity().findViewById(android.R.id.content);
            if (rootView == null) {
                // If the activity lookup returns null, the window's decor view is searched for the
                // same content id.
                rootView = context.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            }
            if (rootView != null) {
                logViewHierarchy(rootView, 0);
            } else {
                Logger.LogError("null root view");
            }
        } catch (Throwable ignored) {
        }
        try {
            zoneId = args[0].getAsString();
            // Both arguments must be read before requestAd runs; a missing or mistyped one skips
            // the request silently.
            cacheable = args[1].getAsBool();
            TapsellExtraPlatforms.requestAd(context.getActivity(), zoneId, cacheable);
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * Logs one line per view depth-first, indenting four spaces per level, so a grandchild at
     * level 2 gets eight spaces before its class name, id and tag.
     */
    private void logViewHierarchy(View view, int level) {
        String tab = "";
        for (int i = 0; i < level * 4; i++) {
            tab = tab + " ";
        }
        Logger.LogError(tab + view.getClass().getSimpleName() + ", id: " + view.getId() + ", tag: " + view.getTag());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                logViewHierarchy(((ViewGroup) view).getChildAt(i), level + 1);
            }
        }
    }
}
