package ir.tapsell.sdk.dispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import ir.tapsell.sdk.networkdata.TapsellNetworkData;

/**
 * Hands each broadcast the receiver gets to the part of the SDK that handles its action: a
 * connectivity change stores a new traffic snapshot.
 */
public class IntentDispatcher {

    public static void dispatch(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            TapsellNetworkData.onReceivedUpdate(context, intent);
        }
    }
}
