/*
 * Looks up the device advertising id on a new background thread and stores it, along with the
 * limit-ad-tracking flag, in TapsellSharedPreferences. Once an id is stored, later calls start no
 * thread.
 */
package ir.tapsell.sdk.install;

import android.content.Context;

import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.network.requestmodels.AdInfo;
import ir.tapsell.sdk.network.requestmodels.AdvertisingIdClient;

public class AdvertisingIdFetcher {

    public static void fetchAdvertisingId(final Context context) {

        if (TapsellSharedPreferences.getInstance().getAdvertisingClientId(context) == null) { //Advertising id is not fetched yet
            new Thread(new Runnable() {
                public void run() {
                    try {
                        AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        // Nothing is stored unless an id came back, so a later call tries again.
                        // Any thrown error is swallowed and has the same effect.
                        if (adInfo != null && adInfo.getAdvertisingId() != null) {
                            TapsellSharedPreferences.getInstance().setAdvertisingClientId(context, adInfo.getAdvertisingId());
                            TapsellSharedPreferences.getInstance().setLimitAdTrackingEnabled(context, adInfo.getLimitAdTrackingEnabled());
                        }
                    } catch (Throwable th) {

                    }
                }
            }).start();
        }

    }
}
