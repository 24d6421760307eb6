package ir.tapsell.sdk.vast;

import android.content.Context;
import android.os.Build;

import ir.tapsell.sdk.DeviceIdentifiers;
import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.logging.CrashReporter;
import ir.tapsell.sdk.logging.SdkLogger;
import ir.tapsell.sdk.network.remote.RemoteCalls;
import ir.tapsell.sdk.network.remote.RemoteHeaders;
import ir.tapsell.sdk.network.requestmodels.UserExtraInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TapsellVast implements NoProguard {
    public static final int VAST_VERSION_2 = 2;
    public static final int VAST_VERSION_3 = 3;
    public static final int PREROLL_TYPE_SHORT = 1;
    public static final int PREROLL_TYPE_LONG = 2;
    public static final int PREROLL_TYPE_BOTH = -1;
    private static final String TARGET_ANDROID = "1";

    /**
     * Builds the pre-roll VAST request URL for a zone. Returns null after logging when no secret
     * key is stored.
     */
    public static String getVastUrl(Context context, String zoneId, int prerollType, int vastVersion) {
        String secretKey = DeviceIdentifiers.getInstance().getSecretKey(context);
        if (secretKey == null) {
            SdkLogger.log("Tapsell must be initialized before requesting ad");
            return null;
        }
        String url = RemoteCalls.buildPreRollVastUrl(zoneId);
        UserExtraInfo userExtraInfo = UserExtraInfo.getInstance(context);

        // A HashMap does not keep insertion order, so the order of query parameters is not fixed.
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("secretKey", secretKey);
        parameters.put("targetPlatform", TARGET_ANDROID);
        parameters.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        parameters.put("sdkVersion", "3.0.31");
        parameters.put("sdkType", "video-sdk");
        parameters.put("deviceModel", Build.MODEL);

        parameters.put("osId", userExtraInfo.getAndroidId());
        // Missing advertising info, IMEI and cell values are sent as empty strings rather than
        // left out, so those keys are always present.
        parameters.put("osAdvertisingId", userExtraInfo.getAdInfo() != null ? userExtraInfo.getAdInfo().getAdvertisingId() : "");
        parameters.put("vastVersion", String.valueOf(vastVersion));
        parameters.put("imei", userExtraInfo.getImei() == null ? "" : userExtraInfo.getImei());
        parameters.put("limitAdTrackingEnabled", userExtraInfo.getAdInfo() != null ? String.valueOf(userExtraInfo.getAdInfo().getLimitAdTrackingEnabled()) : "");
        parameters.put("appVersionCode", String.valueOf(userExtraInfo.getAppVersionCode()));
        parameters.put("appVersionName", userExtraInfo.getAppVersionName());
        parameters.put("carrier", userExtraInfo.getCarrier());
        parameters.put("dataAvailability", String.valueOf(userExtraInfo.getDataAvailability()));
        parameters.put("deviceBrand", userExtraInfo.getDeviceBrand());
        parameters.put("deviceLanguage", userExtraInfo.getDeviceLanguage());
        parameters.put("deviceManufacturer", userExtraInfo.getDeviceManufacturer());
        parameters.put("gmsCid", userExtraInfo.getGmsCid() == null ? "" : String.valueOf(userExtraInfo.getGmsCid()));
        parameters.put("gmsLac", userExtraInfo.getGmsLac() == null ? "" : String.valueOf(userExtraInfo.getGmsLac()));
        parameters.put("gmsPsc", userExtraInfo.getGmsPsc() == null ? "" : String.valueOf(userExtraInfo.getGmsPsc()));
        parameters.put("mcc", userExtraInfo.getMcc() == null ? "" : String.valueOf(userExtraInfo.getMcc()));
        parameters.put("mnc", userExtraInfo.getMnc() == null ? "" : String.valueOf(userExtraInfo.getMnc()));
        parameters.put("networkType", String.valueOf(userExtraInfo.getNetworkType()));
        parameters.put("screenDensity", String.valueOf(userExtraInfo.getScreenDensity()));
        parameters.put("screenHeight", String.valueOf(userExtraInfo.getScreenHeight()));
        parameters.put("screenOrientation", String.valueOf(userExtraInfo.getScreenOrientation()));
        parameters.put("screenWidth", String.valueOf(userExtraInfo.getScreenWidth()));
        // PREROLL_TYPE_BOTH (-1) leaves prerollType out entirely. A value of 1 or 2 is sent as its
        // digit.
        if (prerollType != PREROLL_TYPE_BOTH)
            parameters.put("prerollType", String.valueOf(prerollType));

        parameters.put(RemoteHeaders.authorization, "");

        final String tapsellUserId = DeviceIdentifiers.getInstance().getUserId(context);
        parameters.put(RemoteHeaders.tUserId, "");
        parameters.put(RemoteHeaders.customerUserId, tapsellUserId == null ? "" : tapsellUserId);

        // This runs after the fixed entries, so a header key from buildHeaders replaces any value
        // set above, such as the empty authorization.
        for (Map.Entry<String, Object> stringObjectEntry : RemoteHeaders.buildHeaders(context).entrySet()) {
            parameters.put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
        }

        // Any exception while encoding is sent to CrashReporter, and the URL built up to that
        // point is still returned. This includes a header value that is not a String.
        try {
            url += "?";
            for (Iterator<Map.Entry<String, Object>> it = parameters.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> pair = it.next();
                // Keys and values are UTF-8 form-encoded, so a space becomes "+" and "&" becomes
                // "%26".
                url += URLEncoder.encode(pair.getKey(), "UTF-8") + "=" + (pair.getValue() == null ? pair.getValue() : URLEncoder.encode((String) pair.getValue(), "UTF-8"));
                if (it.hasNext()) {
                    url += "&";
                }
            }
        } catch (Throwable th) {
            CrashReporter.report(th);
        }
        // The secret key is masked before the URL is written to the log
        SdkLogger.log(url.replaceAll("secretKey=[^&]*", "secretKey=****"));
        return url;
    }
}
