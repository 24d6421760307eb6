/*
 * Assembles the header map for network calls: SDK identity, developer key, device and OS details,
 * client time, network type, measured bandwidth, a cache capacity percentage, and optional
 * authorization and user ids read from shared preferences. Header names are the public static
 * strings at the top, so other code can refer to the same keys. Helpers derive the model string, a
 * number seeded from the developer key, the connection type and the cache percentage.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import ir.tapsell.sdk.BuildConfig;
import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.networkcacheutils.BandwidthSampler;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RemoteHeaders {

    public static String sdkVersion = "sdk-version";
    public static String sdkType = "sdk-type";
    public static String devPlatform = "dev-platform";
    public static String developerKey = "developer-key";
    public static String deviceModel = "device-model";
    public static String deviceImei = "device-imei";
    public static String deviceOs = "device-os";
    public static String deviceOsVersion = "device-os-version";
    public static String appPackageName = "app-package-name";
    public static String deviceClientDate = "device-client-date";
    public static String authorization = "authorization";
    public static String secretToken = "secret-token";
    public static String customerUserId = "customer-user-id";
    public static String tNetworkType = "t-network-type";
    public static String tNetworkBandwidth = "t-network-bandwidth";
    public static String tNetworkCacheCapacity = "t-network-cache-capacity";
    public static String tUserId = "t-user-id";


    public static String platformAndroid = "android";

    public static Map<String, String> buildHeaders(Context context) {
        String imei = "";
        // Reading the device id can throw, for example without phone permission; any Throwable,
        // including one from a null manager, leaves imei empty.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager.getDeviceId();
        } catch (Throwable ignored) {
        }

        String developerKey = TapsellSharedPreferences.getInstance().getDeveloperKey(context);
        String packageName = context.getPackageName();

        Map<String, String> headers = new HashMap<>();
        headers.put(RemoteHeaders.sdkVersion, "3.0.31");
        headers.put(RemoteHeaders.developerKey, developerKey);
        headers.put(RemoteHeaders.deviceModel, getDeviceModel());
        // Joins imei, package name, the seeded number and a fixed suffix, so the value still
        // varies by app and key when imei is empty.
        headers.put(RemoteHeaders.deviceImei, imei + packageName + computeSeed(developerKey) + "direct");
        headers.put(RemoteHeaders.deviceOs, platformAndroid);
        headers.put(RemoteHeaders.deviceOsVersion, String.valueOf(android.os.Build.VERSION.SDK_INT));
        headers.put(RemoteHeaders.appPackageName, packageName);
        // Client time in milliseconds since the epoch, taken when the headers are built.
        headers.put(RemoteHeaders.deviceClientDate, String.valueOf(System.currentTimeMillis()));
        headers.put(RemoteHeaders.secretToken, getSecretToken(context));
        String token = TapsellSharedPreferences.getInstance().getAuthorizationKey(context);
        headers.put(RemoteHeaders.sdkType, "video-sdk");
        headers.put(RemoteHeaders.tNetworkType, getNetworkType(context)); // none, wifi or data
        // One speed sample feeds both the bandwidth header and the cache percentage, so the two
        // agree.
        long netMb = BandwidthSampler.getInstance().getMeasuredSpeed();
        headers.put(RemoteHeaders.tNetworkBandwidth, String.valueOf(netMb));
        headers.put(RemoteHeaders.tNetworkCacheCapacity, String.valueOf(calculateCachePercent(context, netMb))); // percent 10 - 100
        headers.put(RemoteHeaders.devPlatform, BuildConfig.DEVELOPMENT_PLATFORM_NAME);

        // Authorization is added only when a key is stored, prefixed with bearer and a space; the
        // two user ids below follow the same null check.
        if (token != null)
            headers.put(RemoteHeaders.authorization, "bearer " + token);

        String uid = TapsellSharedPreferences.getInstance().getUserId(context);
        if (uid != null)
            headers.put(RemoteHeaders.tUserId, uid);

        String customerUserId = TapsellSharedPreferences.getInstance().getAppUserId(context);
        if (customerUserId != null)
            headers.put(RemoteHeaders.customerUserId, customerUserId);

        return headers;
    }

    /**
     * Returns 100 when no limit config exists, otherwise a value clamped to 10 through 100.
     * TYPE_NONE gives 100 and a percentage type passes its value through. A bytes-per-second cap
     * becomes its share of the measured speed: cap 500 at speed 2000 gives 100*500/2000 = 25, and
     * a cap above the speed gives 100. Any other type leaves -1, which the clamp raises to 10.
     */
    private static long calculateCachePercent(Context context, long netMb) {
        long percent = -1;
        Pair<Integer, Long> lmtCache = DownloadConfig.getMaxAllowedSpeedTypeAndValue(context);
        if (lmtCache != null) {
            if (lmtCache.first == DownloadConfig.TYPE_NONE) {
                percent = 100;
            } else if (lmtCache.first == DownloadConfig.TYPE_BANDWITH_PERCENTAGE) {
                percent = lmtCache.second;
            } else if (lmtCache.first == DownloadConfig.TYPE_BYTES_PER_SECOND) {
                percent = (100 * (lmtCache.second > netMb ? netMb : lmtCache.second)) / netMb;
            }
            if (percent < 10) {
                percent = 10;
            } else if (percent > 100) {
                percent = 100;
            }
        } else {
            percent = 100;
        }
        return percent;
    }

    /**
     * When the model already starts with the manufacturer (case-sensitive), only the model is
     * used: manufacturer abc with model abc 5 gives Abc 5, and with model Z9 gives Abc Z9.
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
     * Upper-cases only the first character; null or empty input returns an empty string.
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
     * Sums the key's character codes and seeds java.util.Random with the sum, so the same key
     * always yields the same int; key AB gives seed 65+66 = 131, and a null key uses seed 0.
     */
    private static int computeSeed(String developerKey) {
        int seed = 0;
        if (developerKey != null) {
            for (int i = 0; i < developerKey.length(); i++) {
                seed += developerKey.charAt(i);
            }
        }
        return new Random(seed).nextInt();
    }

    /**
     * Maps the active connection to none, wifi or data; a connection of another type, or one
     * neither connected nor connecting, stays none.
     */
    private static String getNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String result = "none";
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    result = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    result = "data";
                    break;
            }
        }
        return result;
    }

    /**
     * Returns a fixed string; context is not used.
     */
    private static String getSecretToken(Context context) {
        return "SECRET_TOKEN_PLACEHOLDER";
    }
}
