package ir.tapsell.sdk.network.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import ir.tapsell.sdk.SdkManager;
import ir.tapsell.sdk.bandwidth.BandwidthMonitor;
import ir.tapsell.sdk.bandwidth.CacheInfoProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Builds the identifying, network and auth headers attached to every SDK request, along with the
 * helpers that derive them.
 */
public class RequestHeaders {

    /**
     * Builds a fresh header map on each call. The device id falls back from the telephony id to
     * the advertising id and then to ANDROID_ID plus the model. A HashMap keeps no insertion
     * order.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static Map<String, String> getDeviceHeaders(Context context) {
        String imei = "";
        // getDeviceId throws SecurityException without READ_PHONE_STATE. Catching Throwable leaves
        // imei empty so the fallback chain runs.
        try {

            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
        } catch (Throwable e) {
        }


        String deviceModel = getDeviceModel();

        if (imei == null || "".equalsIgnoreCase(imei)) {
            imei = SdkManager.getInstance().getAdvertisingId(context);
            if (imei == null || "".equalsIgnoreCase(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID) + deviceModel;
            }
        }


        String developerKey = SdkManager.getInstance().getDeveloperKey(context);
        String packageName = context.getPackageName();


        String apiVersion = "4.0.4";

        Map<String, String> headers = new HashMap<>();
        headers.put("sdk-version", apiVersion);
        headers.put("developer-key", developerKey);
        headers.put("device-model", deviceModel);
        // Combines device id, package, key-derived seed and a fixed suffix, so the same device
        // reports a different value per app and per developer key.
        headers.put("device-imei", imei + packageName + getHashSeed(developerKey) + "direct");
        headers.put("device-os", "android");
        headers.put("device-os-version",
                String.valueOf(android.os.Build.VERSION.SDK_INT));
        headers.put("app-package-name", packageName);
        headers.put("device-client-date", String.valueOf(System.currentTimeMillis()));
        headers.put("secret-token", getSecretToken(context));

        String token = SdkManager.getInstance().getAuthToken(context);
        headers.put("sdk-type", "video-sdk");
        // Null when no ConnectivityManager is available.
        headers.put("t-network-type", getNetworkType(context));
        long dlBandwidth = BandwidthMonitor.getInstance().getBandwidth();
        headers.put("t-network-bandwidth", String.valueOf(dlBandwidth));
        headers.put("t-network-cache-capacity", String.valueOf(getCacheCapacity(context, dlBandwidth)));
        headers.put("dev-platform", "B4A");
        // Authorization is added only once a token exists; user ids are likewise sent only when
        // set.
        if (token != null) {
            headers.put("authorization", "bearer " + token);

        }
        String userId = SdkManager.getInstance().getUserId(context);
        if (userId != null)
            headers.put("t-user-id", userId);
        String customerId = SdkManager.getInstance().getCustomerUserId(context);
        if (customerId != null)
            headers.put("customer-user-id", customerId);

        return headers;
    }

    /**
     * Returns a cache share as a percentage clamped to 10..100. With no cache info it returns 100.
     * Mode 1 caps the cached size at the bandwidth: 500 of 1000 gives 50, and 2000 of 1000 gives
     * 100. Mode 2 passes the stored value through.
     */
    private static long getCacheCapacity(Context context, long dlBandwidth) {
        Pair<Integer, Long> cacheInfo = CacheInfoProvider.getCacheInfo(context);
        long cacheCapacityFraction = -1;
        if (cacheInfo != null) {
            switch (cacheInfo.first) {
                case 0:
                    cacheCapacityFraction = 100;
                    break;
                case 1:
                    cacheCapacityFraction = 100 * (cacheInfo.second > dlBandwidth ? dlBandwidth : cacheInfo.second) / dlBandwidth;
                    break;
                case 2:
                    cacheCapacityFraction = cacheInfo.second;
                    break;
            }
            // An unmatched mode leaves -1, which this clamps to 10.
            if (cacheCapacityFraction < 10)
                cacheCapacityFraction = 10;
            else if (cacheCapacityFraction > 100)   //max value is 100%
                cacheCapacityFraction = 100;
        } else {
            cacheCapacityFraction = 100;
        }
        return cacheCapacityFraction;
    }

    /**
     * Avoids repeating the brand when the model already starts with it; the check is
     * case-sensitive. "samsung" plus "SM-G960F" gives "Samsung SM-G960F".
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character. Null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Sums the key's char codes, wrapping on int overflow for long keys, then seeds Random. The
     * same key always yields the same int: "ab" seeds 195. A null key seeds 0.
     */
    private static int getHashSeed(String key) {
        int seed = 0;
        if (key != null) {
            int size = key.length();
            for (int c = 0; c < size; c++) {
                seed += key.charAt(c);
            }
        }
        return new Random(seed).nextInt();
    }

    /**
     * Every mobile subtype maps to "data". Any other connected type, and no active connection, map
     * to "none".
     */
    private static String getNetworkType(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            return null;
        }
        NetworkInfo info = conMan.getActiveNetworkInfo();
        if (info == null || !info.isConnectedOrConnecting()) {
            return "none";
        }

        String resultType = null;

        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                resultType = "wifi";
                break;
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                resultType = "data";
                break;
            default:
                resultType = "none";
                break;
        }
        return resultType;
    }

    private static String getSecretToken(Context context) {
        return "SECRET_TOKEN_PLACEHOLDER";
    }
}
