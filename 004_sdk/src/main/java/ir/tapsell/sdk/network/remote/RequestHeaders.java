package ir.tapsell.sdk.network.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.networkcacheutils.BandwidthSampler;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Builds the header map sent with requests. Each call returns a new map filled from the current
 * device, network and stored preferences.
 */
public class RequestHeaders {
    public static final String HEADER_SDK_VERSION = "sdk-version";
    public static final String HEADER_SDK_TYPE = "sdk-type";
    public static final String HEADER_DEVELOPMENT_PLATFORM = "dev-platform";
    public static final String HEADER_DEVELOPER_KEY = "developer-key";
    public static final String HEADER_DEVICE_MODEL = "device-model";
    public static final String HEADER_DEVICE_IMEI = "device-imei";
    public static final String HEADER_DEVICE_OS = "device-os";
    public static final String HEADER_DEVICE_OS_VERSION = "device-os-version";
    public static final String HEADER_APP_PACKAGE_NAME = "app-package-name";
    public static final String HEADER_DEVICE_CLIENT_DATE = "device-client-date";
    public static final String HEADER_AUTHORIZATION = "authorization";
    public static final String HEADER_SECRET_TOKEN = "secret-token";
    public static final String HEADER_CUSTOMER_USER_ID = "customer-user-id";
    public static final String HEADER_NETWORK_TYPE = "t-network-type";
    public static final String HEADER_NETWORK_BANDWIDTH = "t-network-bandwidth";
    public static final String HEADER_NETWORK_CACHE_CAPACITY = "t-network-cache-capacity";
    public static final String HEADER_USER_ID = "t-user-id";

    public static final String OS_FIELD_VAL = "android";

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static Map<String, String> getHeaders(Context context) {
        TelephonyManager manager = null;
        String deviceIMEI;
        // A missing telephony service or missing permission makes this throw. Any throwable falls
        // back to an empty id, which the next block replaces.
        try {
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceIMEI = manager.getDeviceId();
        } catch (Throwable ignorable) {
            deviceIMEI = "";
        }

        String deviceName = getDeviceName();

        // fall back to the advertising id, then to the android id plus the device name
        if (deviceIMEI == null || "".equalsIgnoreCase(deviceIMEI)) {
            deviceIMEI = TapsellSharedPreferences.getInstance().getAdvertisingClientId(context);
            if (deviceIMEI == null || "".equalsIgnoreCase(deviceIMEI)) {
                // The android id gets the device name appended, so this fallback differs from the
                // plain android id.
                deviceIMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceIMEI += deviceName;
            }
        }

        String DeveloperKey = TapsellSharedPreferences.getInstance().getDeveloperKey(context);
        String packageName = context.getPackageName();

        Map<String, String> headers = new HashMap<>();

        headers.put(HEADER_SDK_VERSION, "3.1.9");
        headers.put(HEADER_DEVELOPER_KEY, DeveloperKey);
        headers.put(HEADER_DEVICE_MODEL, deviceName);
        // Joins the device id, package name, a number derived from the developer key and a fixed
        // suffix. The same device therefore sends a different value per app and per key.
        headers.put(HEADER_DEVICE_IMEI, deviceIMEI + packageName + stringToRandomInt(DeveloperKey) + "direct");
        headers.put(HEADER_DEVICE_OS, OS_FIELD_VAL);
        headers.put(HEADER_DEVICE_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        headers.put(HEADER_APP_PACKAGE_NAME, packageName);
        // Milliseconds since the epoch, taken when the headers are built.
        headers.put(HEADER_DEVICE_CLIENT_DATE, String.valueOf(System.currentTimeMillis()));
        headers.put(HEADER_SECRET_TOKEN, getSecretToken(context));
        String auth = TapsellSharedPreferences.getInstance().getAuthorizationKey(context);

        headers.put(HEADER_SDK_TYPE, "video-sdk");
        headers.put(HEADER_NETWORK_TYPE, getNetworkType(context));
        // One measured speed feeds both the bandwidth header and the capacity percentage, so the
        // two stay consistent.
        long maxSpeed = BandwidthSampler.getInstance().getMeasuredSpeed();
        headers.put(HEADER_NETWORK_BANDWIDTH, String.valueOf(maxSpeed));
        headers.put(HEADER_NETWORK_CACHE_CAPACITY, String.valueOf(getAllocatedBandwidthPercentage(context, maxSpeed)));
        headers.put(HEADER_DEVELOPMENT_PLATFORM, "Cordova");
        // Authorization, user id and customer id are added only when non-null. Otherwise the key
        // is absent from the map.
        if (auth != null)
            headers.put(
                    HEADER_AUTHORIZATION,
                    "bearer " + auth);

        String userId = TapsellSharedPreferences.getInstance().getUserId(context);
        if (userId != null) {
            headers.put(HEADER_USER_ID, userId);
        }

        String appUserId = TapsellSharedPreferences.getInstance().getAppUserId(context);
        if (appUserId != null) {
            headers.put(HEADER_CUSTOMER_USER_ID, appUserId);
        }

        return headers;
    }

    /**
     * Returns 100 when there is no config; otherwise the result is clamped to 10..100. Type 0
     * gives 100. Type 1 is an absolute cap: cap 500 with measured 2000 gives 25, and a cap above
     * the measured speed gives 100. Type 2 is used as a percentage directly. An unknown type stays
     * -1 and is clamped to 10.
     */
    private static long getAllocatedBandwidthPercentage(Context context, long maxSpeed) {
        long validPercentage = -1;

        Pair<Integer, Long> dlConfig = DownloadConfig.getMaxAllowedSpeedTypeAndValue(context);

        if (dlConfig != null) {
            switch (dlConfig.first) {
                case 0:
                    validPercentage = 100;
                    break;
                case 1:
                    validPercentage = 100 * (dlConfig.second > maxSpeed ? maxSpeed : dlConfig.second)
                            / maxSpeed;
                    break;
                case 2:
                    validPercentage = dlConfig.second;
                    break;
            }

            if (validPercentage < 10) validPercentage = 10;
            else if (validPercentage > 100) validPercentage = 100;
        } else {
            validPercentage = 100;
        }

        return validPercentage;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This prefix check is case-sensitive. A model that already starts with the manufacturer
        // is used alone, so the name is not repeated.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first char is upper-cased, and the rest is kept as given.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The seed is the sum of the key's char codes, so the same key always gives the same number. A
     * null key seeds 0, and keys with the same chars in any order give equal numbers.
     */
    private static int stringToRandomInt(String string) {
        int tmp = 0;
        if (string != null) {
            for (int j = 0; j < string.length(); j++) {
                tmp += string.charAt(j);
            }
        }
        return new Random(tmp).nextInt();
    }

    private static boolean validImei(String imei) {
        return imei != null && imei.length() > 10 && isInteger(imei);
    }

    private static boolean isInteger(String s) {
        try {
            Long.parseLong(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * @return "none", "wifi" or "data", or null if the connectivity service is unavailable
     */
    private static String getNetworkType(Context context) {
        // Null is returned when the connectivity service is unavailable, and the header map then
        // holds a null value.
        String connectionType = null; // unknown

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return connectionType;
        }

        @SuppressLint("MissingPermission")
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // No active network, or one that is neither connected nor connecting, reports "none".
        // Types not listed below also report "none".
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return "none";
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                connectionType = "wifi";
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                connectionType = "data";
                break;
            default:
                connectionType = "none";
                break;
        }

        return connectionType;
    }

    private static String getSecretToken(Context context) {
        return "SECRET_TOKEN_PLACEHOLDER";
    }


}
