/*
 * Measures device network traffic between successive calls to onReceivedUpdate by storing
 * snapshots in TapsellSharedPreferences. Each call samples the TrafficStats counters, classifies
 * the active connection as Wi-Fi, 2G, 3G, 4G or unknown, and loads the previous snapshot. When a
 * complete previous snapshot exists and the total byte counters have grown, it fills a
 * TapsellNetworkDataModel with the differences and the time interval. The current snapshot is then
 * saved in every case, so each call measures against the call before it.
 */
package ir.tapsell.sdk.networkdata;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.logger.Logger;

public class TapsellNetworkData {

    /**
     * Codes stored in genericNetworkType; -2 covers both unrecognised mobile subtypes and
     * connection types other than Wi-Fi or mobile.
     */
    private static final int GENERIC_NETWORK_TYPE_UNKNOWN = -2;
    private static final int GENERIC_NETWORK_TYPE_WIFI = 0;
    private static final int GENERIC_NETWORK_TYPE_2G = 2;
    private static final int GENERIC_NETWORK_TYPE_3G = 3;
    private static final int GENERIC_NETWORK_TYPE_4G = 4;

    public static void onReceivedUpdate(Context context, Intent intent) {
        Logger.LogError("onReceivedUpdate");
        // TrafficStats values are cumulative counts since device boot, so traffic is only
        // meaningful as the difference between two samples.
        long mobileRxBytes = TrafficStats.getMobileRxBytes();
        long mobileRxPackets = TrafficStats.getMobileRxPackets();
        long mobileTxBytes = TrafficStats.getMobileTxBytes();
        long mobileTxPackets = TrafficStats.getMobileTxPackets();
        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long totalRxPackets = TrafficStats.getTotalRxPackets();
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long totalTxPackets = TrafficStats.getTotalTxPackets();
        // Becomes the end of this interval and the start of the next, because it is saved below as
        // the new cache time.
        long cacheTime = System.currentTimeMillis();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; in that case all six type fields below stay null.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        Integer genericNetworkType = null;
        String genericNetworkTypeName = null;
        Integer activeNetworkType = null;
        String activeNetworkTypeName = null;
        Integer activeNetworkSubType = null;
        String activeNetworkSubTypeName = null;
        if (activeNetwork != null) {
            activeNetworkType = activeNetwork.getType();
            activeNetworkTypeName = activeNetwork.getTypeName();
            activeNetworkSubType = activeNetwork.getSubtype();
            activeNetworkSubTypeName = activeNetwork.getSubtypeName();
            // Preset values remain for connection types other than Wi-Fi and mobile, which leaves
            // the type -2 with an empty name.
            genericNetworkType = GENERIC_NETWORK_TYPE_UNKNOWN;
            genericNetworkTypeName = "";
            switch (activeNetworkType) {
                case ConnectivityManager.TYPE_WIFI:
                    genericNetworkTypeName = "WIFI";
                    genericNetworkType = GENERIC_NETWORK_TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // The mobile subtype decides the generation, for example NETWORK_TYPE_HSPA
                    // maps to 3 with the name "3G".
                    switch (activeNetworkSubType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            genericNetworkTypeName = "2G";
                            genericNetworkType = GENERIC_NETWORK_TYPE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            genericNetworkTypeName = "3G";
                            genericNetworkType = GENERIC_NETWORK_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            genericNetworkTypeName = "4G";
                            genericNetworkType = GENERIC_NETWORK_TYPE_4G;
                            break;
                        // An unrecognised mobile subtype also gets -2, but here the name is
                        // "Unknown" rather than the empty string.
                        default:
                            genericNetworkType = GENERIC_NETWORK_TYPE_UNKNOWN;
                            genericNetworkTypeName = "Unknown";
                            break;
                    }
                    break;
            }
        }
        Logger.LogError("active network type: " + String.valueOf(activeNetworkType) + " : " + activeNetworkTypeName);
        Logger.LogError("active network subtype: " + String.valueOf(activeNetworkSubType) + " : " + activeNetworkSubTypeName);
        Logger.LogError("generic network type: " + String.valueOf(genericNetworkType) + " : " + genericNetworkTypeName);

        // These getters return Long objects, and a null means that value has not been saved yet.
        Long previousCacheTime = TapsellSharedPreferences.getInstance().getNetworkDataCacheTime(context);
        Long previousMobileRxBytes = TapsellSharedPreferences.getInstance().getMobileRxBytes(context);
        Long previousMobileRxPackets = TapsellSharedPreferences.getInstance().getMobileRxPackets(context);
        Long previousMobileTxBytes = TapsellSharedPreferences.getInstance().getMobileTxBytes(context);
        Long previousMobileTxPackets = TapsellSharedPreferences.getInstance().getMobileTxPackets(context);
        Long previousTotalRxBytes = TapsellSharedPreferences.getInstance().getTotalRxBytes(context);
        Long previousTotalRxPackets = TapsellSharedPreferences.getInstance().getTotalRxPackets(context);
        Long previousTotalTxBytes = TapsellSharedPreferences.getInstance().getTotalTxBytes(context);
        Long previousTotalTxPackets = TapsellSharedPreferences.getInstance().getTotalTxPackets(context);
        // A delta is computed only when every stored value is present; on the first call, with
        // nothing saved, this block is skipped and only the snapshot is stored.
        if (previousCacheTime != null && previousMobileRxBytes != null && previousMobileRxPackets != null && previousMobileTxBytes != null && previousMobileTxPackets != null && previousTotalRxBytes != null && previousTotalRxPackets != null && previousTotalTxBytes != null && previousTotalTxPackets != null) {
            // For example, a stored total of 1,000 received bytes and a current total of 1,500
            // give a difference of 500.
            long totalRxBytesDiff = totalRxBytes - previousTotalRxBytes;
            long totalTxBytesDiff = totalTxBytes - previousTotalTxBytes;
            // If the counters went down, as after a reboot resets them, both differences are zero
            // or negative and no model is built.
            if (totalRxBytesDiff > 0 || totalTxBytesDiff > 0) {
                TapsellNetworkDataModel model = new TapsellNetworkDataModel();
                model.setTotalRxBytes(totalRxBytesDiff);
                model.setTotalTxBytes(totalTxBytesDiff);
                model.setTotalRxPackets(totalRxPackets - previousTotalRxPackets);
                model.setTotalTxPackets(totalTxPackets - previousTotalTxPackets);
                model.setMobileRxBytes(mobileRxBytes - previousMobileRxBytes);
                model.setMobileTxBytes(mobileTxBytes - previousMobileTxBytes);
                model.setMobileRxPackets(mobileRxPackets - previousMobileRxPackets);
                model.setMobileTxPackets(mobileTxPackets - previousMobileTxPackets);
                // The interval runs from the previous call's time to this call's time, both in
                // epoch milliseconds.
                model.setStartTime(previousCacheTime);
                model.setEndTime(cacheTime);
                model.setGenericNetworkType(genericNetworkType);
                model.setGenericNetworkTypeName(genericNetworkTypeName);
                model.setActiveNetworkType(activeNetworkType);
                model.setActiveNetworkTypeName(activeNetworkTypeName);
                model.setActiveNetworkSubType(activeNetworkSubType);
                model.setActiveNetworkSubTypeName(activeNetworkSubTypeName);
            }
        }
        // Runs whether or not a model was built, replacing the stored snapshot so the next call
        // measures from this point.
        TapsellSharedPreferences.getInstance().setCachedNetworkData(context, cacheTime, mobileRxBytes, mobileRxPackets, mobileTxBytes, mobileTxPackets, totalRxBytes, totalRxPackets, totalTxBytes, totalTxPackets);
    }
}
