/*
 * Sends SDK log messages to Android's Log, adding a tag prefix that depends on the build variant.
 * Messages are filtered by level, by a debug-mode flag and by build type, and long messages are
 * split into pieces. Each public LOGx overload builds a tag (the bare prefix, a class's simple
 * name, or a given string) through fixTag and hands it to fixLog. fixLog asks checkPrint whether
 * to print, then slices the message into pieces that printLog sends at the matching level. The
 * enabled flag is read from shared preferences the first time it is needed, unless
 * setLoggingEnabled has already set it.
 */
package ir.tapsell.sdk.logger;

import android.util.Log;

import ir.tapsell.sdk.BuildConfig;
import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.build.BuildVariants;

@SuppressWarnings("all")
public class LogUtils {

    /**
     * Picked once when the class loads. The variant checks run in order and the first that matches
     * wins, so "TAP_SDK_" is used only when none match.
     */
    private static final String LOG_PREFIX = BuildVariants.isB4ABuild() ? "B4A_" : (BuildVariants.isReactNativeBuild() ? "ReactNative_" : (BuildVariants.isXamarinBuild() ? "Xamarin_" : (BuildVariants.isUnrealEngineBuild() ? "UnrealEngine_" : "TAP_SDK_")));
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * fixTag keeps the prefix plus the caller's tag within this many characters.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;
    /**
     * Messages are printed in pieces of at most this many characters each.
     */
    private static final int MAX_LOG_SIZE = 1000;


    /**
     * Lowest level printed for non-warning logs; with DEBUG here, VERBOSE calls pass the other
     * checks and are still dropped.
     */
    private static final int LOG_LEVEL = Log.DEBUG;
    /**
     * Null means the preference has not been read yet. It differs from false, which means logging
     * was read or set as off.
     */
    private static Boolean loggingEnabled = null;


    /**
     * Reads the preference only on the first call and caches it. Later calls, or a value from
     * setLoggingEnabled, skip the read.
     */
    private static boolean isLoggingEnabled() {
        if (loggingEnabled == null) {
            loggingEnabled = TapsellSharedPreferences.getInstance().getDebugMode(null);
        }
        return loggingEnabled;
    }


    public static void setLoggingEnabled(boolean log) {
        loggingEnabled = log;
    }

    /**
     * Trims the tag so the result fits MAX_LOG_TAG_LENGTH. With "TAP_SDK_" (8 chars) the budget is
     * 15: a 15-char tag is kept whole (23 total), while a 16-char tag is cut to its first 14 chars
     * (22 total).
     */
    private static String fixTag(String tag) {
        if (tag.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + tag.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + tag;
    }

    private static String makeTag(Class cls) {
        return fixTag(cls.getSimpleName());
    }

    /**
     * An empty tag yields just the prefix, e.g. "TAP_SDK_".
     */
    private static String makeTag() {
        return fixTag("");
    }

    /**
     * isProtected marks logs below WARN that print only when BuildConfig.DEBUG is true. The same
     * flag is passed the same way by every overload below.
     */
    public static void LOGD(boolean isProtected, String message) {
        fixLog(isProtected, Log.DEBUG, makeTag(), message);
    }

    public static void LOGD(boolean isProtected, Class TAG, String message) {
        fixLog(isProtected, Log.DEBUG, makeTag(TAG), message);
    }

    public static void LOGD(boolean isProtected, String TAG, String message) {
        fixLog(isProtected, Log.DEBUG, fixTag(TAG), message);
    }

    public static void LOGD(boolean isProtected, String message, Throwable thr) {
        fixLog(isProtected, Log.DEBUG, makeTag(), message, thr);
    }

    public static void LOGD(boolean isProtected, Class TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.DEBUG, makeTag(TAG), message, thr);
    }

    public static void LOGD(boolean isProtected, String TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.DEBUG, fixTag(TAG), message, thr);
    }

    ///////// VERBOSE
    public static void LOGV(boolean isProtected, String message) {
        fixLog(isProtected, Log.VERBOSE, makeTag(), message);
    }

    public static void LOGV(boolean isProtected, Class TAG, String message) {
        fixLog(isProtected, Log.VERBOSE, makeTag(TAG), message);
    }

    public static void LOGV(boolean isProtected, String TAG, String message) {
        fixLog(isProtected, Log.VERBOSE, fixTag(TAG), message);
    }

    public static void LOGV(boolean isProtected, Class TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.VERBOSE, makeTag(TAG), message, thr);
    }

    public static void LOGV(boolean isProtected, String message, Throwable thr) {
        fixLog(isProtected, Log.VERBOSE, makeTag(), message, thr);
    }

    public static void LOGV(boolean isProtected, String TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.VERBOSE, fixTag(TAG), message, thr);
    }

    ///////////////////////// INFO
    public static void LOGI(boolean isProtected, String message) {
        fixLog(isProtected, Log.INFO, makeTag(), message);
    }

    public static void LOGI(boolean isProtected, Class TAG, String message) {
        fixLog(isProtected, Log.INFO, makeTag(TAG), message);
    }

    public static void LOGI(boolean isProtected, String TAG, String message) {
        fixLog(isProtected, Log.INFO, fixTag(TAG), message);
    }

    public static void LOGI(boolean isProtected, String message, Throwable thr) {
        fixLog(isProtected, Log.INFO, makeTag(), message, thr);
    }

    public static void LOGI(boolean isProtected, Class TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.INFO, makeTag(TAG), message, thr);
    }

    public static void LOGI(boolean isProtected, String TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.INFO, fixTag(TAG), message, thr);
    }

    //////////////////////////// WARNING
    public static void LOGW(boolean isProtected, String message) {
        fixLog(isProtected, Log.WARN, makeTag(), message);
    }

    public static void LOGW(boolean isProtected, Class TAG, String message) {
        fixLog(isProtected, Log.WARN, makeTag(TAG), message);
    }

    public static void LOGW(boolean isProtected, String TAG, String message) {
        fixLog(isProtected, Log.WARN, fixTag(TAG), message);
    }

    public static void LOGW(boolean isProtected, String message, Throwable thr) {
        fixLog(isProtected, Log.WARN, makeTag(), message, thr);
    }

    public static void LOGW(boolean isProtected, Class TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.WARN, makeTag(TAG), message, thr);
    }

    public static void LOGW(boolean isProtected, String TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.WARN, fixTag(TAG), message, thr);
    }


    //////////////////////// ERROR
    public static void LOGE(boolean isProtected, String message) {
        fixLog(isProtected, Log.ERROR, makeTag(), message);
    }

    public static void LOGE(boolean isProtected, Class TAG, String message) {
        fixLog(isProtected, Log.ERROR, makeTag(TAG), message);
    }

    public static void LOGE(boolean isProtected, String TAG, String message) {
        fixLog(isProtected, Log.ERROR, fixTag(TAG), message);
    }

    public static void LOGE(boolean isProtected, String message, Throwable thr) {
        fixLog(isProtected, Log.ERROR, makeTag(), message, thr);
    }

    public static void LOGE(boolean isProtected, Class TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.ERROR, makeTag(TAG), message, thr);
    }

    public static void LOGE(boolean isProtected, String TAG, String message, Throwable thr) {
        fixLog(isProtected, Log.ERROR, fixTag(TAG), message, thr);
    }

    /**
     * Checks run in this order so that warnings and errors return before isLoggingEnabled. They
     * print even when debug mode is off, and they never trigger the preference read.
     */
    private static boolean checkPrint(boolean isProtected, int logLevel) {
        //warnings and errors are always printed
        if (logLevel >= Log.WARN) return true;

        if (!isLoggingEnabled()) return false;

        //protected logs are printed only on debug builds
        if (isProtected && !BuildConfig.DEBUG) return false;

        //print only if the level is at least LOG_LEVEL
        if (LOG_LEVEL <= logLevel) return true;

        return false;
    }


    /**
     * Delegates with a null Throwable so both paths share one chunking loop.
     */
    private static void fixLog(boolean isProtected, int logLevel, String TAG, String message) {
        fixLog(isProtected, logLevel, TAG, message, null);
    }

    /**
     * The whole message is gated once, then every piece is printed at the same level and tag.
     */
    private static void fixLog(boolean isProtected, int logLevel, String TAG, String message, Throwable thr) {

        if (!checkPrint(isProtected, logLevel))
            return;

        // round is one less than the piece count when the length is not a multiple of
        // MAX_LOG_SIZE. For example, 2500 chars gives round 2 and pieces [0,1000), [1000,2000),
        // [2000,2500).
        int round = message.length() / MAX_LOG_SIZE;

        // The inclusive bound means an exact multiple, such as 2000 chars, also prints a final
        // empty piece. An empty message prints once.
        for (int i = 0; i <= round; i++) {

            int startIndex = i * MAX_LOG_SIZE;

            int endIndex = (i + 1) * MAX_LOG_SIZE;

            // Clamps the last piece to the message end so substring does not go past it.
            endIndex = endIndex > message.length() ? message.length() : endIndex;

            // The same Throwable is passed with each piece.
            printLog(logLevel, TAG, message.substring(startIndex, endIndex), thr);
        }

    }

    /**
     * Maps the level to the matching android.util.Log call. A level outside these five cases
     * matches no branch and prints nothing.
     */
    private static void printLog(int logLevel, String TAG, String message, Throwable thr) {

        switch (logLevel) {
            case Log.VERBOSE:
                Log.v(TAG, message, thr);
                break;
            case Log.DEBUG:
                Log.d(TAG, message, thr);
                break;
            case Log.INFO:
                Log.i(TAG, message, thr);
                break;
            case Log.WARN:
                Log.w(TAG, message, thr);
                break;
            case Log.ERROR:
                Log.e(TAG, message, thr);
                break;
        }

    }


}
