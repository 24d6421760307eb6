/*
 * Gives the AIR runtime this extension's context, whose getFunctions maps each
 * ActionScript-callable name to the FREFunction that handles it. TapsellAdobeAir.createContext
 * returns a new instance each time, and each instance builds its own handler map. Results and ad
 * events go back to ActionScript through TapsellAdobeAir's status events, not through this class.
 */
package ir.tapsell.sdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.build.air.AirClearBandwidthUsageConstrains;
import ir.tapsell.sdk.build.air.AirGetAppUserId;
import ir.tapsell.sdk.build.air.AirGetVersion;
import ir.tapsell.sdk.build.air.AirInitialize;
import ir.tapsell.sdk.build.air.AirIsDebugMode;
import ir.tapsell.sdk.build.air.AirRequestAd;
import ir.tapsell.sdk.build.air.AirRequestNativeBannerAd;
import ir.tapsell.sdk.build.air.AirRequestNativeVideoAd;
import ir.tapsell.sdk.build.air.AirSetAppUserId;
import ir.tapsell.sdk.build.air.AirSetAutoHandlePermissions;
import ir.tapsell.sdk.build.air.AirSetDebugMode;
import ir.tapsell.sdk.build.air.AirSetMaxAllowedBandwidthUsage;
import ir.tapsell.sdk.build.air.AirSetMaxAllowedBandwidthUsagePercentage;
import ir.tapsell.sdk.build.air.AirShowAd;

import java.util.HashMap;
import java.util.Map;

public class TapsellAdobeAirContext extends FREContext implements NoProguardAdobeAir {

    @Override
    public void dispose() {
        // Only logs; this context holds no state to release.
        Logger.LogError("AdobeAir Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // The map and every handler are new on each call. The keys are the exact names
        // ActionScript calls by, so renaming a key breaks that call.
        Map<String, FREFunction> functionsToSet = new HashMap<String, FREFunction>();
        functionsToSet.put("initialize", new AirInitialize());
        functionsToSet.put("setDebugMode", new AirSetDebugMode());
        functionsToSet.put("isDebugMode", new AirIsDebugMode());
        functionsToSet.put("setAppUserId", new AirSetAppUserId());
        functionsToSet.put("getAppUserId", new AirGetAppUserId());
        functionsToSet.put("setAutoHandlePermissions", new AirSetAutoHandlePermissions());
        functionsToSet.put("requestAd", new AirRequestAd());
        functionsToSet.put("requestNativeBannerAd", new AirRequestNativeBannerAd());
        functionsToSet.put("requestNativeVideoAd", new AirRequestNativeVideoAd());
        // The ad id passed here comes from TSDirectOnAdAvailable. TapsellAdobeAir caches the ad
        // before it sends that event, so the id can be found again here.
        functionsToSet.put("showAd", new AirShowAd());
        functionsToSet.put("getVersion", new AirGetVersion());
        functionsToSet.put("setMaxAllowedBandwidthUsage", new AirSetMaxAllowedBandwidthUsage());
        functionsToSet.put("setMaxAllowedBandwidthUsagePercentage", new AirSetMaxAllowedBandwidthUsagePercentage());
        functionsToSet.put("clearBandwidthUsageConstrains", new AirClearBandwidthUsageConstrains());
        return functionsToSet;
    }
}
