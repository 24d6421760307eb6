package ir.tapsell.sdk.bannerads;

import ir.tapsell.sdk.NoProguard;

/**
 * Hears what becomes of a TapsellBannerView's request.
 */
public interface TapsellBannerViewEventListener extends NoProguard {
    void onNoAdAvailable();

    void onNoNetwork();

    void onError(String message);

    void onRequestFilled();

    void onHideBannerView();
}
