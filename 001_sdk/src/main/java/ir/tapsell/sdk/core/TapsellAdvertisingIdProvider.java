/*
 * Caches the advertising id in TapsellSharedPreferences. While none is stored, each call starts a
 * background thread that asks AdvertisingIdClient and saves the id together with the
 * limit-ad-tracking flag.
 */
package ir.tapsell.sdk.core;

import android.content.Context;

import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.network.requestmodels.AdInfo;
import ir.tapsell.sdk.network.requestmodels.AdvertisingIdClient;

public class TapsellAdvertisingIdProvider {
    public static void getAndSaveAdvertisingId(final Context context) {
        if (TapsellSharedPreferences.getInstance().getAdvertisingClientId(context) == null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        // Nothing is saved when the info or the id is null, and any error is
                        // swallowed, so the stored id stays null and the next call tries again.
                        if (adInfo != null && adInfo.getAdvertisingId() != null) {
                            TapsellSharedPreferences.getInstance().setAdvertisingClientId(context, adInfo.getAdvertisingId());
                            TapsellSharedPreferences.getInstance().setLimitAdTrackingEnabled(context, adInfo.getLimitAdTrackingEnabled());
                        }
                    } catch (Throwable ignore) {

                    }
                }
            });
            thread.start();
        }
    }
}
