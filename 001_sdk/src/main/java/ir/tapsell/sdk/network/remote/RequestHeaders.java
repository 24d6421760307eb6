/*
 * Builds the map of HTTP headers that identifies the device, app, developer key and network state
 * for the ad server. Two parallel builders exist: getHeaders uses the header-name constants,
 * getDeviceModel-like getDeviceName and stringToRandomInt, while getDeviceHeaders writes the same
 * names as literals with a different sdk-version and dev-platform. Both read stored keys and ids
 * from TapsellSharedPreferences and the measured speed from BandwidthSampler. Both turn the
 * DownloadConfig speed limit into a percentage clamped to DownloadConfig's bounds. Each call
 * builds a fresh HashMap, so callers own the result.
 */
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

public class RequestHeaders {
    /**
     * These are mutable static fields, so reassigning one changes the key used by every later
     * getHeaders call; getDeviceHeaders writes the same names as string literals and is not
     * affected.
     */
    public static String HEADER_SDK_VERSION = "sdk-version";
    public static String HEADER_SDK_TYPE = "sdk-type";
    public static String HEADER_DEVELOPMENT_PLATFORM = "dev-platform";
    public static String HEADER_DEVELOPER_KEY = "developer-key";
    public static String HEADER_DEVICE_MODEL = "device-model";
    public static String HEADER_DEVICE_IMEI = "device-imei";
    public static String HEADER_DEVICE_OS = "device-os";
    public static String HEADER_DEVICE_OS_VERSION = "device-os-version";
    public static String HEADER_APP_PACKAGE_NAME = "app-package-name";
    public static String HEADER_DEVICE_CLIENT_DATE = "device-client-date";
    public static String HEADER_AUTHORIZATION = "authorization";
    public static String HEADER_SECRET_TOKEN = "secret-token";
    public static String HEADER_CUSTOMER_USER_ID = "customer-user-id";
    public static String HEADER_NETWORK_TYPE = "t-network-type";
    public static String HEADER_NETWORK_BANDWIDTH = "t-network-bandwidth";
    public static String HEADER_NETWORK_CACHE_CAPACITY = "t-network-cache-capacity";
    public static String HEADER_USER_ID = "t-user-id";


    /**
     * Only getHeaders reads this value; getDeviceHeaders puts the literal "android".
     */
    public static String OS_FIELD_VAL = "android";


    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static Map<String, String> getHeaders(Context context) {
        String android_id = "";
        // getDeviceId can throw, for example without the phone-state permission, so any Throwable
        // is swallowed and android_id stays "" to trigger the fallbacks below.
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            android_id = tel.getDeviceId();
        } catch (Throwable ignored) {
        }

        String deviceName = getDeviceName();

        // Fallback order: telephony device id, then the stored advertising client id, then
        // Settings.Secure.ANDROID_ID with the device name appended. If ANDROID_ID is null, string
        // concatenation yields "null" followed by the device name.
        if(android_id == null || "".equalsIgnoreCase(android_id)) {
            android_id = TapsellSharedPreferences.getInstance().getAdvertisingClientId(context);
            if(android_id == null || "".equalsIgnoreCase(android_id)) {
                android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                android_id += deviceName;
            }
        }

        String key = TapsellSharedPreferences.getInstance().getDeveloperKey(context);
        // The device-imei header joins the id, package name, a number derived from the developer
        // key and "direct". The same key always gives the same number, so the value is stable per
        // device and app as long as the id source does not change.
        String deviceImei = android_id + context.getPackageName() + stringToRandomInt(key) + "direct";
        String authToken = TapsellSharedPreferences.getInstance().getAuthorizationKey(context);

        // building the HashMap
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_SDK_VERSION, "3.1.0");
        headers.put(HEADER_DEVELOPER_KEY, key);
        headers.put(HEADER_DEVICE_MODEL, deviceName);
        headers.put(HEADER_DEVICE_IMEI, deviceImei);
        headers.put(HEADER_DEVICE_OS, OS_FIELD_VAL);
        headers.put(HEADER_DEVICE_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        headers.put(HEADER_APP_PACKAGE_NAME, context.getPackageName());
        headers.put(HEADER_DEVICE_CLIENT_DATE, String.valueOf(System.currentTimeMillis()));
        headers.put(HEADER_SECRET_TOKEN, getSecretToken(context));
        headers.put(HEADER_SDK_TYPE, "video-sdk");
        headers.put(HEADER_NETWORK_TYPE, getNetworkType(context));
        long maxSpeed = BandwidthSampler.getInstance().getMeasuredSpeed();
        headers.put(HEADER_NETWORK_BANDWIDTH, String.valueOf(maxSpeed));
        // The cache-capacity header reuses the speed measured just above, so both headers describe
        // the same sample.
        headers.put(HEADER_NETWORK_CACHE_CAPACITY, String.valueOf(getAllocatedBandwidthPercentage(context, maxSpeed)));
        headers.put(HEADER_DEVELOPMENT_PLATFORM, "Construct2");

        // Optional headers are added only when a value is stored; a missing key is left out rather
        // than sent empty.
        if (authToken != null)
            headers.put(HEADER_AUTHORIZATION, "bearer " + authToken);

        String userId = TapsellSharedPreferences.getInstance().getUserId(context);
        if (userId != null)
            headers.put(HEADER_USER_ID, userId);

        String appUserId = TapsellSharedPreferences.getInstance().getAppUserId(context);
        if (appUserId != null)
            headers.put(HEADER_CUSTOMER_USER_ID, appUserId);

        return headers;
    }

    @SuppressWarnings("ConstantConditions")
    private static long getAllocatedBandwidthPercentage(Context context, long maxSpeed) {
        long validPercentage = -1;
        Pair<Integer, Long> dlConfig = DownloadConfig.getMaxAllowedSpeedTypeAndValue(context);
        if (dlConfig != null) {
            if (dlConfig.first == DownloadConfig.TYPE_NONE) {
                validPercentage = 100L;
            } else if (dlConfig.first == DownloadConfig.TYPE_BANDWITH_PERCENTAGE) {
                validPercentage = dlConfig.second;
            } else if (dlConfig.first == DownloadConfig.TYPE_BYTES_PER_SECOND) {
                validPercentage = 100L* (dlConfig.second > maxSpeed ? maxSpeed : dlConfig.second) / maxSpeed;
            }

            if (validPercentage < DownloadConfig.MIN_BANDWIDTH_PERCENTAGE) validPercentage = DownloadConfig.MIN_BANDWIDTH_PERCENTAGE;
            else if (validPercentage > DownloadConfig.MAX_BANDWIDTH_PERCENTAGE) validPercentage = DownloadConfig.MAX_BANDWIDTH_PERCENTAGE;
        } else {
            validPercentage = 100L;
        }
        return validPercentage;
    }

    /**
     * Avoids repeating the maker when the model string already begins with it. For example,
     * manufacturer "Google" with model "Google Pixel" gives "Google Pixel". Manufacturer "xiaomi"
     * with model "Mi 9" gives "Xiaomi Mi 9". The startsWith check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Only the first character is upper-cased and the rest is kept. Null or empty input gives "".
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
     * Sums the key's char codes as an int seed (wrapping on overflow) and returns the first
     * nextInt of a Random with that seed. The result is deterministic: "ab" gives seed 97+98 = 195
     * and the same int on every call. A null key uses seed 0.
     */
    private static int stringToRandomInt(String str) {
        int tmp = 0;
        if(str != null) {
            for (int i = 0; i < str.length(); i++) {
                tmp += str.charAt(i);
            }
        }

        return new Random(tmp).nextInt();
    }

    private static boolean validImei(String android_id) {
        if (android_id == null || android_id.length() <= 10)
            return false;

        if (isInteger(android_id))
            return true;

        return false;
    }

    private static boolean isInteger(String android_id) {
        try {
            Long.parseLong(android_id);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns null when there is no ConnectivityManager, and "none" when no network is connected
     * or connecting. Every mobile subtype maps to "data" and Wi-Fi maps to "wifi". Any other
     * connected type, such as Ethernet, also gives "none". A null result is stored as a null
     * header value in the HashMap.
     */
    private static String getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {

                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    return "data";

                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS)
                    return "data";

                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
                    return "data";

                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI)
                    return "data";

                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)
                    return "data";

                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return "wifi";

                return "none";
            }
            return "none";
        }
        return null;
    }

    /**
     * Ignores the context and always returns the same fixed string.
     */
    private static String getSecretToken(Context context) {
        String secretToken = "YOUR_SECRET_TOKEN";
        return secretToken;
    }

    /**
     * Produces the same header set as getHeaders, except sdk-version is "4.0.4" and dev-platform
     * is "B4A". Header names are literals here, so renaming a constant above does not change this
     * map.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static Map<String, String> getDeviceHeaders(Context context) {
        String imei = "";
        try {

            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
        } catch (Throwable e) {
        }


        String deviceModel = getDeviceModel();

        // Same fallback chain as getHeaders: device id, then advertising client id, then
        // ANDROID_ID plus the device model.
        if (imei == null || "".equalsIgnoreCase(imei)) {
            imei = TapsellSharedPreferences.getInstance().getAdvertisingClientId(context);
            if (imei == null || "".equalsIgnoreCase(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID) + deviceModel;
            }
        }


        String developerKey = TapsellSharedPreferences.getInstance().getDeveloperKey(context);
        String packageName = context.getPackageName();


        String apiVersion = "4.0.4";

        Map<String, String> headers = new HashMap<>();
        headers.put("sdk-version", apiVersion);
        headers.put("developer-key", developerKey);
        headers.put("device-model", deviceModel);
        // getHashSeed yields the same number as stringToRandomInt for the same key, so both
        // builders derive device-imei the same way.
        headers.put("device-imei", imei + packageName + getHashSeed(developerKey) + "direct");
        headers.put("device-os", "android");
        headers.put("device-os-version",
                String.valueOf(android.os.Build.VERSION.SDK_INT));
        headers.put("app-package-name", packageName);
        headers.put("device-client-date", String.valueOf(System.currentTimeMillis()));
        headers.put("secret-token", getSecretToken(context));

        String token = TapsellSharedPreferences.getInstance().getAuthorizationKey(context);
        headers.put("sdk-type", "video-sdk");
        headers.put("t-network-type", getNetworkType(context));
        long dlBandwidth = BandwidthSampler.getInstance().getMeasuredSpeed();
        headers.put("t-network-bandwidth", String.valueOf(dlBandwidth));
        headers.put("t-network-cache-capacity", String.valueOf(getCacheCapacity(context, dlBandwidth)));
        headers.put("dev-platform", "B4A");
        if (token != null) {
            headers.put("authorization", "bearer " + token);

        }
        String userId = TapsellSharedPreferences.getInstance().getUserId(context);
        if (userId != null)
            headers.put("t-user-id", userId);
        String customerId = TapsellSharedPreferences.getInstance().getAppUserId(context);
        if (customerId != null)
            headers.put("customer-user-id", customerId);

        return headers;
    }

    /**
     * Same computation as getAllocatedBandwidthPercentage, written as a switch. With no stored
     * config it returns 100 unclamped. A type outside the three cases leaves -1, which is then
     * clamped into the MIN and MAX bounds.
     */
    private static long getCacheCapacity(Context context, long dlBandwidth) {
        Pair<Integer, Long> cacheInfo = DownloadConfig.getMaxAllowedSpeedTypeAndValue(context);
        long cacheCapacityFraction = -1;
        if (cacheInfo != null) {
            switch (cacheInfo.first) {
                case DownloadConfig.TYPE_NONE:
                    cacheCapacityFraction = 100;
                    break;
                case DownloadConfig.TYPE_BYTES_PER_SECOND:
                    cacheCapacityFraction = 100 * (cacheInfo.second > dlBandwidth ? dlBandwidth : cacheInfo.second) / dlBandwidth;
                    break;
                case DownloadConfig.TYPE_BANDWITH_PERCENTAGE:
                    cacheCapacityFraction = cacheInfo.second;
                    break;
            }
            if (cacheCapacityFraction < DownloadConfig.MIN_BANDWIDTH_PERCENTAGE)
                cacheCapacityFraction = DownloadConfig.MIN_BANDWIDTH_PERCENTAGE;
            else if (cacheCapacityFraction > DownloadConfig.MAX_BANDWIDTH_PERCENTAGE)   //max value is 100%
                cacheCapacityFraction = DownloadConfig.MAX_BANDWIDTH_PERCENTAGE;
        } else {
            cacheCapacityFraction = 100;
        }
        return cacheCapacityFraction;
    }

    /**
     * Identical logic to getDeviceName; the two give the same string on any device.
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
     * Same seeding as stringToRandomInt. For example, key "ab" sums to 195, and a null key uses
     * seed 0.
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
}
