package ir.tapsell.sdk.advertiser;

import android.app.Activity;

/**
 * The full-screen player of a direct ad.
 */
public class TapsellAdActivity extends Activity {
    public static final String EXTRA_AD = "ir.tapsell.sdk.ad";
    public static final String EXTRA_OPTIONS = "ir.tapsell.sdk.showOptions";
}
