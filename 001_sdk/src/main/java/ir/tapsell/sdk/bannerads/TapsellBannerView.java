/*
 * Shows a banner ad of one of four fixed sizes inside a WebView. Each constructor sets the zone
 * and banner type, then calls initialize, which hides the view; outside React Native builds it
 * also validates and calls TapsellBannerManager.loadBanner. Results arrive through the
 * package-private callbacks (onRequestFilled, onNoAdAvailable, onNoNetwork, onError), which post
 * visibility changes to a main-looper handler and forward them to the optional event listener.
 * onMeasure forces the view to its type's size, and the saved instance state keeps only the banner
 * type.
 */
package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.build.BuildVariants;
import ir.tapsell.sdk.utils.DimensionUtils;

import java.util.Arrays;

public class TapsellBannerView extends WebView implements NoProguard {

    /**
     * Set by hideBannerView and cleared by showBannerView; while set, a fill leaves the view
     * hidden and skips the listener's onRequestFilled.
     */
    private Boolean adMadeHidden = false;
    /**
     * Set only by onRequestFilled and never cleared here; hideBannerView and showBannerView do
     * nothing until it is true.
     */
    private Boolean adWasFilled = false;
    /**
     * Each visibility change is posted here, so it runs on the UI thread whatever thread calls the
     * public or callback methods.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TapsellBannerViewEventListener onEventListener;

    /**
     * The values validate accepts; they match the four sizes onMeasure handles.
     */
    private static final Integer[] valid_banner_sizes = {
            TapsellBannerType.BANNER_320x50.getValue(),
            TapsellBannerType.BANNER_320x100.getValue(),
            TapsellBannerType.BANNER_250x250.getValue(),
            TapsellBannerType.BANNER_300x250.getValue()
    };

    String mZoneId;
    TapsellBannerType mBannerType;

    public TapsellBannerView(Context context, TapsellBannerType bannerType, String zoneId) {
        super(context);
        this.mBannerType = bannerType;
        this.mZoneId = zoneId;
        initialize(context);
    }

    public TapsellBannerView(Context context, TapsellBannerType bannerType, String zoneId, TapsellBannerViewEventListener onEventListener) {
        super(context);
        this.onEventListener = onEventListener;
        this.mBannerType = bannerType;
        this.mZoneId = zoneId;
        initialize(context);
    }

    /**
     * The int is converted with TapsellBannerType.fromValue; validate throws if this leaves the
     * type null.
     */
    public TapsellBannerView(Context context, int bannerType, String zoneId) {
        super(context);
        this.mBannerType = TapsellBannerType.fromValue(bannerType);
        this.mZoneId = zoneId;
        initialize(context);
    }

    /**
     * Zone and type are not read from attrs; the helper only calls initialize, so in React Native
     * builds they come later from the public loadAd.
     */
    public TapsellBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TapsellBannerViewHelper.initializeTapsellBannerView(this, context, attrs, 0);
    }

    public TapsellBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TapsellBannerViewHelper.initializeTapsellBannerView(this, context, attrs, defStyleAttr);
    }

    /**
     * Throws for a null type, an empty zone id, or a type outside valid_banner_sizes. A null zone
     * id passes, since "".equalsIgnoreCase(null) is false.
     */
    private void validate() {
        if (mBannerType == null) {
            throw new RuntimeException("No BannerType Provided for TapsellBannerView");
        }
        if ("".equalsIgnoreCase(mZoneId)) {
            throw new RuntimeException("No ZoneId Provided for TapsellBannerView");
        }

        if (!Arrays.asList(valid_banner_sizes).contains(mBannerType.getValue())) {
            throw new RuntimeException("Invalid BannerType Provided for TapsellBannerView");
        }
    }

    /**
     * Leaves the view transparent and invisible. In React Native builds it neither validates nor
     * loads; loading waits for the public loadAd.
     */
    void initialize(Context context) {
        setBackgroundColor(0);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        //stays invisible until an ad fills the request
        setVisibility(View.INVISIBLE);
        if (!BuildVariants.isReactNativeBuild()) {
            validate();
            loadAd(context);
        }
    }

    public void setEventListener(TapsellBannerViewEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        Resources r = getResources();
        // A switch on a null enum throws NullPointerException, so React Native builds measured
        // before any type is set fall back to 320x50.
        if (BuildVariants.isReactNativeBuild()) {
            if (mBannerType == null)
                mBannerType = TapsellBannerType.BANNER_320x50;
        }
        switch (mBannerType) {
            case BANNER_320x50:
                w = (int) DimensionUtils.dpToPx(r, 320);
                h = (int) DimensionUtils.dpToPx(r, 50);
                break;
            case BANNER_320x100:
                w = (int) DimensionUtils.dpToPx(r, 320);
                h = (int) DimensionUtils.dpToPx(r, 100);
                break;
            case BANNER_250x250:
                w = (int) DimensionUtils.dpToPx(r, 250);
                h = (int) DimensionUtils.dpToPx(r, 250);
                break;
            case BANNER_300x250:
                w = (int) DimensionUtils.dpToPx(r, 300);
                h = (int) DimensionUtils.dpToPx(r, 250);
                break;
            default:
                //leaves both w, h as 0
                w = (int) DimensionUtils.dpToPx(r, 0);
                h = (int) DimensionUtils.dpToPx(r, 0);
                break;
        }

        // Writing the size into the layout params makes the parent lay out the banner at exactly
        // this size, whatever size it requested. A view not yet in a layout has none; its measure
        // in the parent writes them.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = w;
            params.height = h;
            setLayoutParams(params);
        }
        // EXACTLY specs discard the incoming measure specs, so the parent's constraints never
        // change the banner's size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * Uses the fields set by the constructor; initialize calls it only after validate passes.
     */
    private void loadAd(final Context context) {
        TapsellBannerManager.loadBanner(context, this, mZoneId, mBannerType.getValue());
    }

    /**
     * Replaces zone and type without calling validate; a null bannerType throws at getValue after
     * the fields are already overwritten.
     */
    public void loadAd(final Context context, String zoneId, TapsellBannerType bannerType) {
        this.mZoneId = zoneId;
        this.mBannerType = bannerType;
        //to invoke onMeasure and resize the LayoutParams
        measure(0, 0);
        TapsellBannerManager.loadBanner(context, this, zoneId, bannerType.getValue());
    }

    public String getZoneId() {
        return mZoneId;
    }

    public TapsellBannerType getBannerType() {
        return mBannerType;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        TapsellBannerViewSavedState ss = new TapsellBannerViewSavedState(superState);
        // Only the type is saved; after restore the zone id stays whatever the constructor or
        // loadAd set.
        ss.bannerType = mBannerType.getValue();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not written by this view goes to the superclass unchanged.
        if (!(state instanceof TapsellBannerViewSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        TapsellBannerViewSavedState ss = (TapsellBannerViewSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mBannerType = TapsellBannerType.fromValue(ss.bannerType);
    }

    /**
     * Does nothing before a fill. GONE frees the banner's layout space, and the listener hears
     * onHideBannerView only when the view was really hidden.
     */
    public void hideBannerView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adWasFilled) {
                    adMadeHidden = true;
                    setVisibility(View.GONE);
                    invalidate();
                    if (onEventListener != null) {
                        onEventListener.onHideBannerView();
                    }
                }
            }
        });
    }

    /**
     * Unlike hideBannerView, no listener callback follows.
     */
    public void showBannerView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adWasFilled) {
                    adMadeHidden = false;
                    setVisibility(View.VISIBLE);
                    invalidate();
                }
            }
        });
    }

    /**
     * Hides the view whether or not an ad was filled, then tells the listener; onNoNetwork and
     * onError do the same.
     */
    void onNoAdAvailable() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                invalidate();
                if (onEventListener != null) {
                    onEventListener.onNoAdAvailable();
                }
            }
        });
    }

    void onNoNetwork() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                invalidate();
                if (onEventListener != null) {
                    onEventListener.onNoNetwork();
                }
            }
        });
    }

    void onError(final String description) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                invalidate();
                if (onEventListener != null) {
                    onEventListener.onError(description);
                }
            }
        });
    }

    /**
     * The flag is set before posting, so a hideBannerView or showBannerView called after this
     * returns finds it true.
     */
    void onRequestFilled() {
        adWasFilled = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If hideBannerView ran first, the filled ad stays hidden and onRequestFilled is
                // not reported; a later showBannerView makes it visible.
                if (!adMadeHidden) {
                    setVisibility(View.VISIBLE);
                    invalidate();
                    if (onEventListener != null) {
                        onEventListener.onRequestFilled();
                    }
                }
            }
        });
    }

    /**
     * Writes the type int after the superclass state; the Parcel constructor must read in that
     * same order.
     */
    private static class TapsellBannerViewSavedState extends BaseSavedState {
        int bannerType;

        TapsellBannerViewSavedState(Parcelable superState) {
            super(superState);
        }

        private TapsellBannerViewSavedState(Parcel in) {
            super(in);
            this.bannerType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.bannerType);
        }

        /**
         * Rebuilds the state from a Parcel through the private constructor when the view hierarchy
         * is restored.
         */
        public static final Creator<TapsellBannerViewSavedState> CREATOR
                = new Creator<TapsellBannerViewSavedState>() {
            @Override
            public TapsellBannerViewSavedState createFromParcel(Parcel in) {
                return new TapsellBannerViewSavedState(in);
            }

            @Override
            public TapsellBannerViewSavedState[] newArray(int size) {
                return new TapsellBannerViewSavedState[size];
            }
        };
    }
}
