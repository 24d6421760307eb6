package ir.tapsell.sdk.utils;

import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;

import ir.tapsell.sdk.SdkManager;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.models.responseModels.SdkConfigurationResponseModel;

import java.util.Random;

import okio.Buffer;

public class ConfigHelper {

	/**
	 * Null gives "". Markup is dropped and the text is kept.
	 */
	public static String stripHtml(String inputHtmlText){
		if(inputHtmlText == null) {
			return "";
		}
		Spanned spanned = Html.fromHtml(inputHtmlText);
		return spanned.toString();
	}

	/**
	 * A simple method that checks if the current sdk is outdated.
	 * If so, it will print a message informing the user to update.
	 */
	public static void checkSdkOutdated() {
		// get the config
		SdkConfigurationResponseModel sdkConfig = getSdkConfiguration();
		if(sdkConfig == null) {
			return;
		}
		// get the latest sdk version
		String latestVersion = sdkConfig.getTapsellLatestSdkVersion();
		if(latestVersion == null || latestVersion.isEmpty()) {
			// data is not provided. Skipping.
			return;
		}

		// no need to inform the user if latest version is the same
		if("4.8.1".equals(latestVersion)) {
			return;
		}
		// checks are passed, inform the user.
		Logger.log("Tapsell SDK is outdated! Latest version is " + latestVersion + ". Please update.");
	}

	public static String stripNonPrintable(String str) {
		int len = str.length();
		int pos = 0;

		while(pos < len) {
			int codePoint = str.codePointAt(pos);
			// Fast path: if every code point is printable, the same String instance is returned
			// and nothing is copied.
			if(codePoint > 31 && codePoint < 127) {
				pos += Character.charCount(codePoint);
				continue;
			}
			Buffer result = new Buffer();
			// The clean prefix is copied in one go, then the rest is filtered one code point at a
			// time.
			result.writeUtf8(str, 0, pos);
			// keep only printable ASCII code points from here on
			while(pos < len) {
				codePoint = str.codePointAt(pos);
				if(codePoint > 31 && codePoint < 127)
					result.writeUtf8CodePoint(codePoint);
				pos += Character.charCount(codePoint);
			}
			return result.readUtf8();
		}
		return str;
	}

	public static SdkConfigurationResponseModel getSdkConfiguration(){
		// Null means the configuration is unavailable. Callers must check before using it.
		return SdkManager.getInstance().isConfigurationUnavailable() ? null : SdkManager.getInstance().getConfiguration();
	}
	public static String getSspLogoUrl(){
		SdkConfigurationResponseModel config = getSdkConfiguration();
		return config != null && config.getSspAsset() != null ? config.getSspAsset().getLogoUrl() : "";
	}
	public static boolean isClassAvailable(String className) {
		try {
			// Class.forName also initializes the class it loads, so static initializers run here.
			Class.forName(className);
		}catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * uri is a package name. Flag 0 asks only whether the package exists.
	 */
	public static boolean isPackageInstalled(String uri, PackageManager pm) {
		try {
			pm.getPackageInfo(uri, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A simple method that randomly decides the sampling for various crash reporting tools
	 * @return decision of whether sending a report from the SDK should occur (about 30% of calls)
	 */
	public static boolean shouldSample() {
		// nextInt(100) yields 0 to 99, and 70 to 99 is 30 of those values, so about 30% of calls
		// return true.
		int weight = (new Random()).nextInt(100);
		return weight >= 70;
	}
}
