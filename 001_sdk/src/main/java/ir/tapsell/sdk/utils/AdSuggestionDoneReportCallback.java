/*
 * Three outcome callbacks, each given the Context, for a done report.
 */
package ir.tapsell.sdk.utils;

import android.content.Context;

public interface AdSuggestionDoneReportCallback {
    void onSuccess(Context context);
    void onFailure(Context context);
    void onNoNetwork(Context context);
}
