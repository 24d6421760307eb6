/*
 * Builds the request URL for fetching a VAST video ad for a zone. getVastUrl reads the stored
 * developer key and returns null when it is absent. Otherwise it gathers device, network, screen
 * and user values from Build, UserExtraInfo and shared preferences into one map. Entries from
 * RequestHeaders are merged in last, and the whole map is URL-encoded as a query string appended
 * to the zone's base URL. The caller picks the VAST version and the preroll length through the
 * public constants.
 */
package ir.tapsell.sdk.vast;

import android.content.Context;
import android.os.Build;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.network.remote.RequestHeaders;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.requestmodels.UserExtraInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TapsellVast implements NoProguard {

    /**
     * Sent as the targetPlatform query value on every URL built here.
     */
    private final static String TARGET_ANDROID = "1";

    public final static int VAST_VERSION_2 = 2;
    public final static int VAST_VERSION_3 = 3;

    public final static int PREROLL_TYPE_SHORT = 1;
    public final static int PREROLL_TYPE_LONG = 2;
    /**
     * Never sent to the server: passing it makes getVastUrl leave the prerollType parameter out
     * entirely.
     */
    public final static int PREROLL_TYPE_BOTH = -1;

    public static String getVastUrl(Context context, String zoneId, int prerollType, int vastVersion) {
        String appKey = TapsellSharedPreferences.getInstance().getDeveloperKey(context);
        // Without a developer key no URL is built, so the error is logged and the caller gets null
        // instead.
        if (appKey == null) {
            Logger.LogError("Tapsell must be initialized before requesting ad");
            return null;
        }
        String base_url = WebServices.getVastUrl(zoneId);
        final UserExtraInfo userExtraInfo = UserExtraInfo.getInstance(context);

        Map<String, String> params = new HashMap<>();
        params.put("secretKey", appKey);
        params.put("targetPlatform", TARGET_ANDROID);
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("sdkVersion", "3.1.0");
        params.put("sdkType", "video-sdk");
        params.put("deviceModel", Build.MODEL);
        params.put("osId", userExtraInfo.getAndroidId());
        // When no advertising info is available, this value and the limit-ad-tracking value below
        // are sent as empty strings rather than left out.
        params.put("osAdvertisingId", userExtraInfo.getAdInfo() != null?  userExtraInfo.getAdInfo().getAdvertisingId() : "");
        params.put("vastVersion", String.valueOf(vastVersion));
        // add imei and ad tracking parameters
        params.put("imei", userExtraInfo.getImei() == null ? "" : userExtraInfo.getImei());
        params.put("limitAdTrackingEnabled", userExtraInfo.getAdInfo() != null? String.valueOf(userExtraInfo.getAdInfo().getLimitAdTrackingEnabled()) : "");

        // extra info
        params.put("appVersionCode", String.valueOf(userExtraInfo.getAppVersionCode()));
        params.put("appVersionName", userExtraInfo.getAppVersionName());
        params.put("carrier", userExtraInfo.getCarrier());
        params.put("dataAvailability", String.valueOf(userExtraInfo.getDataAvailability()));
        params.put("deviceBrand", userExtraInfo.getDeviceBrand());
        params.put("deviceLanguage", userExtraInfo.getDeviceLanguage());
        params.put("deviceManufacturer", userExtraInfo.getDeviceManufacturer());
        params.put("gmsCid", userExtraInfo.getGmsCid() == null ? "": String.valueOf(userExtraInfo.getGmsCid()));
        params.put("gmsLac", userExtraInfo.getGmsLac() == null ? "" : String.valueOf(userExtraInfo.getGmsLac()));
        params.put("gmsPsc", userExtraInfo.getGmsPsc() == null ? "" : String.valueOf(userExtraInfo.getGmsPsc()));
        params.put("mcc", userExtraInfo.getMcc() == null ? "" : String.valueOf(userExtraInfo.getMcc()));
        params.put("mnc", userExtraInfo.getMnc() == null ? "" : String.valueOf(userExtraInfo.getMnc()));
        params.put("networkType", String.valueOf(userExtraInfo.getNetworkType()));
        params.put("screenDensity", String.valueOf(userExtraInfo.getScreenDensity()));
        params.put("screenHeight", String.valueOf(userExtraInfo.getScreenHeight()));
        params.put("screenOrientation", String.valueOf(userExtraInfo.getScreenOrientation()));
        params.put("screenWidth", String.valueOf(userExtraInfo.getScreenWidth()));
        // For example prerollType 1 adds prerollType=1 to the query, while -1 adds nothing.
        if (prerollType != PREROLL_TYPE_BOTH) {
            params.put("prerollType", String.valueOf(prerollType));
        }


        // add user id
        params.put(RequestHeaders.HEADER_AUTHORIZATION, "");
        String userId = TapsellSharedPreferences.getInstance().getUserId(context);
        params.put(RequestHeaders.HEADER_USER_ID, "");
        params.put(RequestHeaders.HEADER_CUSTOMER_USER_ID, userId == null ? "" : userId);

        // Header entries are put last, so each one replaces any earlier parameter with the same
        // key.
        Map<String, String> headers = RequestHeaders.getHeaders(context);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            params.put(header.getKey(), header.getValue());
        }

        try {
            // HashMap has no fixed iteration order, so parameter order in the URL can differ
            // between calls; the & separator goes only between entries, never after the last one.
            base_url += "?";
            for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> pair = it.next();
                base_url += URLEncoder.encode(pair.getKey(), "UTF-8") + "=" + (pair.getValue() == null ? pair.getValue() : URLEncoder.encode(pair.getValue(), "UTF-8"));
                if (it.hasNext())
                    base_url += "&";
            }
        } catch (Throwable te) {
            // If encoding throws, the error is logged and the URL built up to that point, possibly
            // ending mid-parameter, is still returned.
            ExceptionUtils.sendStackTraceToLog(te);
        }
        // The secret key is masked before the URL is written to the log
        Logger.LogDebug(base_url.replaceAll("secretKey=[^&]*", "secretKey=****"));
        return base_url;
    }
}
