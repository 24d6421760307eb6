package ir.tapsell.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.dispatcher.IntentDispatcher;
import ir.tapsell.sdk.logger.Logger;

/**
 * Broadcast receiver that logs each received broadcast and hands it to the intent dispatcher.
 */

public class TapsellReceiver extends BroadcastReceiver implements NoProguard {

    /**
     * The system instantiates receivers declared in the manifest through a public no-argument
     * constructor, so this one must stay.
     */
    public TapsellReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.LogError("onReceive");
        IntentDispatcher.dispatch(context, intent);
    }
}
