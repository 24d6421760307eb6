/*
 * Stores the download speed cap in one of three modes: none, an absolute bytes-per-second limit,
 * or a bandwidth percentage. The values live in static fields and in TapsellSharedPreferences.
 * Each public setter writes type, speed and percentage together, so the three stay consistent both
 * in memory and in preferences. The private getters read each value from preferences on first use
 * and then keep it. getMaxAllowedSpeedTypeAndValue reports the active mode with the one value that
 * matters for it, or null when no cap is set.
 */
package ir.tapsell.sdk.networkcacheutils;

import android.content.Context;
import android.util.Pair;

import ir.tapsell.sdk.TapsellSharedPreferences;

public class DownloadConfig {
    /**
     * Long.MAX_VALUE is used to mean no absolute limit.
     */
    public static final long SPEED_UNLIMITED = Long.MAX_VALUE;

    public static final long MAX_BANDWIDTH_PERCENTAGE = 100L;
    public static final long MIN_BANDWIDTH_PERCENTAGE = 10L;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_BYTES_PER_SECOND = 1;
    public static final int TYPE_BANDWITH_PERCENTAGE = 2;

    /**
     * Reads preferences only while the cached field is null, defaulting to 100. The setters below
     * overwrite the field directly, so later reads skip preferences.
     */
    private static long getMaxBandwidthUsagePercentage(Context context) {
        if (maxBandwidthUsagePercentage == null)
            maxBandwidthUsagePercentage = TapsellSharedPreferences.getInstance().getBandwidthConstraintPercentage(context, MAX_BANDWIDTH_PERCENTAGE);
        return maxBandwidthUsagePercentage;
    }

    private static Long maxBandwidthUsagePercentage = null;


    private static long getMaxBandwidthUsage(Context context) {
        if (maxBandwidthUsage == null)
            maxBandwidthUsage = TapsellSharedPreferences.getInstance().getBandwidthConstraintSpeed(context, SPEED_UNLIMITED);
        return maxBandwidthUsage;
    }

    private static Long maxBandwidthUsage = null;


    private static int getMaxSpeedCalculationMethod(Context context) {
        if (maxSpeedCalculationMethod == null)
            maxSpeedCalculationMethod = TapsellSharedPreferences.getInstance().getBandwidthConstraintType(context, TYPE_NONE);
        return maxSpeedCalculationMethod;
    }

    private static Integer maxSpeedCalculationMethod = null;

    /**
     * Switching to an absolute limit resets the percentage to 100, so the stored state is that of
     * a pure bytes-per-second cap.
     */
    public static void setMaxAllowedBandwidthUsage(Context context, long maxBpsSpeed) {
        if (context == null)
            return;
        maxBandwidthUsage = maxBpsSpeed;
        maxBandwidthUsagePercentage = MAX_BANDWIDTH_PERCENTAGE;
        maxSpeedCalculationMethod = TYPE_BYTES_PER_SECOND;

        TapsellSharedPreferences.getInstance().setBandwidthConstraintType(context, TYPE_BYTES_PER_SECOND);
        TapsellSharedPreferences.getInstance().setBandwidthConstraintSpeed(context, maxBpsSpeed);
        TapsellSharedPreferences.getInstance().setBandwidthConstraintPercentage(context, MAX_BANDWIDTH_PERCENTAGE);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Context context, int maxPercentage) {
        if (context == null)
            return;
        long _maxPercentage = maxPercentage;
        // Clamps the percentage to the range 10–100. For example, 5 becomes 10, 150 becomes 100,
        // and 40 stays 40.
        if (_maxPercentage < MIN_BANDWIDTH_PERCENTAGE) {
            _maxPercentage = MIN_BANDWIDTH_PERCENTAGE;
        } else if (_maxPercentage > MAX_BANDWIDTH_PERCENTAGE) {
            _maxPercentage = MAX_BANDWIDTH_PERCENTAGE;
        }
        // The speed is set to unlimited, so only the percentage constrains downloads in this mode.
        maxBandwidthUsage = SPEED_UNLIMITED;
        maxBandwidthUsagePercentage = _maxPercentage;
        maxSpeedCalculationMethod = TYPE_BANDWITH_PERCENTAGE;

        TapsellSharedPreferences.getInstance().setBandwidthConstraintType(context, TYPE_BANDWITH_PERCENTAGE);
        TapsellSharedPreferences.getInstance().setBandwidthConstraintSpeed(context, SPEED_UNLIMITED);
        TapsellSharedPreferences.getInstance().setBandwidthConstraintPercentage(context, _maxPercentage);
    }

    /**
     * Restores all three values to their defaults. Afterwards getMaxAllowedSpeedTypeAndValue
     * returns null.
     */
    public static void clearBandwidthUsageConstraints(Context context) {
        if (context == null)
            return;
        maxBandwidthUsage = SPEED_UNLIMITED;
        maxBandwidthUsagePercentage = MAX_BANDWIDTH_PERCENTAGE;
        maxSpeedCalculationMethod = TYPE_NONE;
        TapsellSharedPreferences.getInstance().setBandwidthConstraintType(context, TYPE_NONE);
        TapsellSharedPreferences.getInstance().setBandwidthConstraintSpeed(context, SPEED_UNLIMITED);
        TapsellSharedPreferences.getInstance().setBandwidthConstraintPercentage(context, MAX_BANDWIDTH_PERCENTAGE);
    }

    /**
     * Returns null both for a null context and for mode TYPE_NONE, so callers see the same result
     * in each case.
     */
    public static Pair<Integer, Long> getMaxAllowedSpeedTypeAndValue(Context context) {
        if (context == null)
            return null;
        if (getMaxSpeedCalculationMethod(context) == TYPE_BYTES_PER_SECOND)
            return new Pair<>(TYPE_BYTES_PER_SECOND, getMaxBandwidthUsage(context));
        else if (getMaxSpeedCalculationMethod(context) == TYPE_BANDWITH_PERCENTAGE)
            return new Pair<>(TYPE_BANDWITH_PERCENTAGE, getMaxBandwidthUsagePercentage(context));
        else return null;
    }
}
