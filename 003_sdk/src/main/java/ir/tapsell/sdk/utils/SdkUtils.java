/*
 * Static helpers shared across the SDK: text cleanup for HTML and non-printable characters,
 * lookups of asset URLs and version data from the SDK configuration, runtime checks for classes
 * and installed packages, and a random sampling decision. Every configuration-based helper goes
 * through getConfigModel, which yields null while the SDK is disabled, so those helpers fall back
 * to "" or return early instead of reading configuration.
 */
package ir.tapsell.sdk.utils;

import android.content.pm.PackageManager;
import android.text.Html;

import ir.tapsell.sdk.SdkManager;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.models.responseModels.SdkConfigurationResponseModel;

import java.util.Random;

import okio.Buffer;

public class SdkUtils {

    public static String stripHtml(String str) {
        // Null maps to an empty string so callers can render the result without their own null
        // check.
        if (str == null) return "";
        return Html.fromHtml(str).toString();
    }

    public static void checkSdkVersion() {

        SdkConfigurationResponseModel configModel = SdkUtils.getConfigModel();
        if (null == configModel) {
            return;
        }

        String latestVersionName = configModel.getTapsellLatestSdkVersion();
        if (latestVersionName == null || latestVersionName.isEmpty()) {
            return;
        }

        String currentVersionName = "4.8.0";

        // Any difference from the embedded "4.8.0" string triggers the log, whether the configured
        // latest version is newer or older, because the two are compared as plain strings.
        if (!currentVersionName.equals(latestVersionName)) {
            Logger.log("Tapsell SDK is outdated! Latest version is " + latestVersionName + ". Please update.");
        }
    }

    /**
     * Input must be non-null. Keeps only code points 32 through 126. If none fall outside that
     * range, the same string object is returned with no copy; at the first code point outside it,
     * the clean prefix is copied into a Buffer and the rest is filtered, so "ab\tc" gives "abc".
     */
    public static String removeNonPrintable(String input) {
        int length = input.length();

        for (int offset = 0; offset < length; ) {
            int codepoint = input.codePointAt(offset);

            if ((codepoint <= 31 || codepoint >= 127)) {
                // Non-printable characters (control + non-ASCII)
                Buffer result = new Buffer();
                result.writeUtf8(input, 0, offset);

                for (int i = offset; i < length; ) {
                    codepoint = input.codePointAt(i);
                    if (codepoint > 31 && codepoint < 127) {
                        result.writeUtf8CodePoint(codepoint);
                    }
                    // A character outside the Basic Multilingual Plane has a code point above 126
                    // and spans two chars, so charCount advances past both halves at once.
                    i += Character.charCount(codepoint);
                }

                return result.readUtf8();
            }

            offset += Character.charCount(codepoint);
        }

        return input;
    }

    public static SdkConfigurationResponseModel getConfigModel() {
        return !SdkManager.getInstance().isDisabled() ? SdkManager.getInstance().getSdkConfiguration() : null;
    }

    public static String getLogoUrl() {
        SdkConfigurationResponseModel configModel = getConfigModel();
        // Missing configuration or missing SSP asset both yield "", so callers never see null from
        // this path.
        if (configModel == null || configModel.getSspAsset() == null) return "";
        return configModel.getSspAsset().getLogoUrl();
    }

    public static String getPlayVideoIconUrl() {
        SdkConfigurationResponseModel configModel = getConfigModel();
        if (configModel == null || configModel.getSspAsset() == null) return "";
        return configModel.getSspAsset().getPlayVideoIconUrl();
    }

    /**
     * Class.forName also initializes the class when it is found, so any static setup in that class
     * runs during this check.
     */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flag 0 asks for basic package info only; a missing package surfaces as
            // NameNotFoundException and is reported as false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean shouldSample() {
        Random random = new Random();
        int randomValue = random.nextInt(100);
        // nextInt(100) yields 0 to 99, and the 30 values from 70 to 99 give true, so about 30% of
        // calls return true.
        return randomValue >= 70;
    }
}
