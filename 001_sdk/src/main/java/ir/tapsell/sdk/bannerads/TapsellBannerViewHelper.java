/*
 * Runs a TapsellBannerView's initialize for its attribute constructors; the attributes and style
 * argument are passed in but never read.
 */
package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.util.AttributeSet;

class TapsellBannerViewHelper {
    static void initializeTapsellBannerView(TapsellBannerView tapsellBannerView,
                                            Context context,
                                            AttributeSet attrs, int defStyleAttr) {
        tapsellBannerView.initialize(context);
    }
}
