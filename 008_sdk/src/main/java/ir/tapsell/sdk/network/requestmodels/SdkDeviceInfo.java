/*
 * Builds a flat, all-string snapshot of the host app, the device, the OS build, memory figures and
 * a throwable's stack trace, to be serialized as a JSON body. collectDeviceInfo produces it: it
 * reads package info, reads API-level-dependent Build values only where they exist, pulls metrics
 * from helper utilities, and passes everything positionally to the constructor. Values it cannot
 * read stay as empty strings, except where a platform call itself returns null. isTapsellPackage
 * is a separate string test on package names.
 */
package ir.tapsell.sdk.network.requestmodels;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.SdkConstants;
import ir.tapsell.sdk.utils.DeviceMetrics;
import ir.tapsell.sdk.utils.LocaleUtils;
import ir.tapsell.sdk.utils.NetworkUtils;
import ir.tapsell.sdk.utils.PermissionUtils;

import java.io.Serializable;

/**
 * Every field is a String, so numbers such as version codes and memory sizes travel as JSON
 * strings; the SerializedName keys form the wire format, so renaming a field leaves the JSON
 * unchanged while editing a key changes it.
 */
public class SdkDeviceInfo implements Serializable {

    /**
     * SDK build descriptors, filled from literals and SdkConstants rather than from anything read
     * from the host app.
     */
    @SerializedName("tapsellSDKVersion")
    private String sdkVersion;
    @SerializedName("tapsellPluginVersion")
    private String pluginVersion;
    @SerializedName("tapsellSDKDebugMode")
    private String debugMode;
    @SerializedName("tapsellSDKBuildVariant")
    private String buildVariant;
    @SerializedName("tapsellSDKBuildType")
    private String buildType;
    @SerializedName("tapsellSDKFlavor")
    private String flavor;

    /**
     * packageName and applicationId can differ: the first is the Java package of the Application
     * subclass, the second the installed package name.
     */
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("applicationId")
    private String applicationId;
    @SerializedName("appVersionCode")
    private String appVersionCode;
    @SerializedName("appVersionName")
    private String appVersionName;
    @SerializedName("appTargetSdkVersion")
    private String appTargetSdkVersion;
    @SerializedName("appMinSdkVersion")
    private String appMinSdkVersion;

    @SerializedName("device")
    private String device;
    @SerializedName("deviceModel")
    private String deviceModel;
    @SerializedName("deviceBrand")
    private String deviceBrand;
    @SerializedName("deviceManufacturer")
    private String deviceManufacturer;
    @SerializedName("deviceProduct")
    private String deviceProduct;
    @SerializedName("deviceBoard")
    private String deviceBoard;
    @SerializedName("deviceBootloader")
    private String deviceBootloader;
    @SerializedName("deviceCPU_ABI")
    private String deviceCpuAbi;
    @SerializedName("deviceCPU_ABI2")
    private String deviceCpuAbi2;
    @SerializedName("deviceDisplay")
    private String deviceDisplay;
    @SerializedName("deviceHardware")
    private String deviceHardware;
    /**
     * deviceSerial receives the legacy Build.SERIAL field, while deviceSerialFallback receives
     * Build.getSerial(), which is called only on Android O and later with permission granted and
     * otherwise stays empty.
     */
    @SerializedName("deviceSerial")
    private String deviceSerial;
    @SerializedName("deviceSerial_")
    private String deviceSerialFallback;
    @SerializedName("deviceRadio")
    private String deviceRadio;
    @SerializedName("deviceRadio_")
    private String deviceRadioVersion;

    @SerializedName("deviceHost")
    private String deviceHost;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("deviceTags")
    private String deviceTags;
    /**
     * Filled from Build.ID, the build label, not from the Android ID, which goes to androidId.
     */
    @SerializedName("deviceID")
    private String deviceId;
    @SerializedName("deviceUser")
    private String deviceUser;
    @SerializedName("deviceFingerprint")
    private String deviceFingerprint;

    @SerializedName("os")
    private String os;
    @SerializedName("androidBaseOS")
    private String androidBaseOs;
    @SerializedName("androidPreviewSDK")
    private String androidPreviewSdk;
    @SerializedName("androidSecurityPatch")
    private String androidSecurityPatch;
    @SerializedName("androidCodeName")
    private String androidCodeName;
    @SerializedName("androidIncremental")
    private String androidIncremental;
    @SerializedName("androidRelease")
    private String androidRelease;
    @SerializedName("osVersion")
    private String osVersion;
    @SerializedName("androidId")
    private String androidId;
    @SerializedName("orientation")
    private String orientation;
    /**
     * Memory figures arrive as String.valueOf of whatever DeviceMetrics returns, so a value like
     * 2048 is sent as "2048".
     */
    @SerializedName("availableMemory")
    private String availableMemory;
    @SerializedName("totalMemory")
    private String totalMemory;
    @SerializedName("jvmFreeMemory")
    private String jvmFreeMemory;
    @SerializedName("jvmUsedMemory")
    private String jvmUsedMemory;
    @SerializedName("jvmHeapSize")
    private String jvmHeapSize;
    /**
     * Holds Build.TIME, the OS build timestamp in milliseconds, not the moment the info was
     * collected.
     */
    @SerializedName("time")
    private String time;
    @SerializedName("timeZone")
    private String timeZone;
    @SerializedName("userIdentity")
    private String userIdentity;

    /**
     * Stack trace text of the throwable given to collectDeviceInfo; a null throwable yields an
     * empty string.
     */
    @SerializedName("content")
    private String content;

    /**
     * Arguments are positional and all Strings, so swapping two of them still compiles and sends
     * values under the wrong keys; collectDeviceInfo must pass them in exactly this order.
     */
    public SdkDeviceInfo(String sdkVersion, String pluginVersion, String debugMode, String buildVariant, String buildType,
                          String flavor, String packageName, String applicationId, String appVersionCode, String appVersionName,
                          String appTargetSdkVersion, String appMinSdkVersion, String device, String deviceModel, String deviceBrand,
                          String deviceManufacturer, String deviceProduct, String deviceBoard, String deviceBootloader, String deviceCpuAbi,
                          String deviceCpuAbi2, String deviceDisplay, String deviceHardware, String deviceSerial, String deviceSerialFallback,
                          String deviceRadio, String deviceRadioVersion, String deviceHost, String deviceType, String deviceTags,
                          String deviceId, String deviceUser, String deviceFingerprint, String os, String androidBaseOs,
                          String androidPreviewSdk, String androidSecurityPatch, String androidCodeName, String androidIncremental,
                          String androidRelease, String osVersion, String androidId, String orientation, String availableMemory,
                          String totalMemory, String jvmFreeMemory, String jvmUsedMemory, String jvmHeapSize, String time,
                          String timeZone, String userIdentity, String content) {
        this.sdkVersion = sdkVersion;
        this.pluginVersion = pluginVersion;
        this.debugMode = debugMode;
        this.buildVariant = buildVariant;
        this.buildType = buildType;
        this.flavor = flavor;
        this.packageName = packageName;
        this.applicationId = applicationId;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.appTargetSdkVersion = appTargetSdkVersion;
        this.appMinSdkVersion = appMinSdkVersion;
        this.device = device;
        this.deviceModel = deviceModel;
        this.deviceBrand = deviceBrand;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceProduct = deviceProduct;
        this.deviceBoard = deviceBoard;
        this.deviceBootloader = deviceBootloader;
        this.deviceCpuAbi = deviceCpuAbi;
        this.deviceCpuAbi2 = deviceCpuAbi2;
        this.deviceDisplay = deviceDisplay;
        this.deviceHardware = deviceHardware;
        this.deviceSerial = deviceSerial;
        this.deviceSerialFallback = deviceSerialFallback;
        this.deviceRadio = deviceRadio;
        this.deviceRadioVersion = deviceRadioVersion;
        this.deviceHost = deviceHost;
        this.deviceType = deviceType;
        this.deviceTags = deviceTags;
        this.deviceId = deviceId;
        this.deviceUser = deviceUser;
        this.deviceFingerprint = deviceFingerprint;
        this.os = os;
        this.androidBaseOs = androidBaseOs;
        this.androidPreviewSdk = androidPreviewSdk;
        this.androidSecurityPatch = androidSecurityPatch;
        this.androidCodeName = androidCodeName;
        this.androidIncremental = androidIncremental;
        this.androidRelease = androidRelease;
        this.osVersion = osVersion;
        this.androidId = androidId;
        this.orientation = orientation;
        this.availableMemory = availableMemory;
        this.totalMemory = totalMemory;
        this.jvmFreeMemory = jvmFreeMemory;
        this.jvmUsedMemory = jvmUsedMemory;
        this.jvmHeapSize = jvmHeapSize;
        this.time = time;
        this.timeZone = timeZone;
        this.userIdentity = userIdentity;
        this.content = content;
    }

    /**
     * Lint's MissingPermission warning on Build.getSerial is suppressed because that call is
     * guarded by PermissionUtils.isPermissionGranted below.
     */
    @SuppressLint("MissingPermission")
    public static SdkDeviceInfo collectDeviceInfo(Application application, Throwable tr) {

        // Defaults for values that depend on the package lookup or the API level; any branch that
        // is skipped leaves its value as an empty string in the result.
        String appVersionCode = "";
        String appVersionName = "";
        String appTargetSdk = "";
        String appMinSdk = "";
        String deviceSerial = "";
        String androidBaseOs = "";
        String androidPreviewSdk = "";
        String androidSecurityPatch = "";

        try {
            // Flag 0 asks for the base PackageInfo only. A versionCode of 12 is sent as "12";
            // versionName is copied as-is and may be null if the app declares none.
            PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            appVersionCode = String.valueOf(pInfo.versionCode);
            appVersionName = pInfo.versionName;
            appTargetSdk = String.valueOf(pInfo.applicationInfo.targetSdkVersion);
            // ApplicationInfo.minSdkVersion exists only from API 24, so on older devices
            // appMinSdkVersion is sent as an empty string.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                appMinSdk = String.valueOf(pInfo.applicationInfo.minSdkVersion);

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only logs; every app field from this block then stays empty and
            // collection continues.
            e.printStackTrace();
        }

        // Build.getSerial exists from API 26 and needs a granted permission; both checks must
        // hold, otherwise deviceSerialFallback remains empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PermissionUtils.isPermissionGranted(application)) {
            deviceSerial = Build.getSerial();
        }

        // BASE_OS, PREVIEW_SDK_INT and SECURITY_PATCH were added in API 23, so they are read only
        // on that level and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            androidBaseOs = Build.VERSION.BASE_OS;
            androidPreviewSdk = String.valueOf(Build.VERSION.PREVIEW_SDK_INT);
            androidSecurityPatch = Build.VERSION.SECURITY_PATCH;
        }

        // The SDK version, build variant, build type and flavor are fixed literals; os is always
        // "android" and osVersion is the numeric API level as text, e.g. "28";
        // Build.getRadioVersion() may return null, which then reaches its field as null.
        return new SdkDeviceInfo(
                "4.0.4", //SDK Version
                SdkConstants.PLUGIN_VERSION, //Plugin Version
                String.valueOf(SdkConstants.getDebugMode(application)),
                "B4A",
                "release",
                "b4a",
                application.getClass().getPackage().getName(),
                application.getPackageName(),
                appVersionCode,
                appVersionName,
                appTargetSdk,
                appMinSdk,
                Build.DEVICE,
                Build.MODEL,
                Build.BRAND,
                Build.MANUFACTURER,
                Build.PRODUCT,
                Build.BOARD,
                Build.BOOTLOADER,
                Build.CPU_ABI,
                Build.CPU_ABI2,
                Build.DISPLAY,
                Build.HARDWARE,
                Build.SERIAL,
                deviceSerial,
                Build.RADIO,
                Build.getRadioVersion(),
                Build.HOST,
                Build.TYPE,
                Build.TAGS,
                Build.ID,
                Build.USER,
                Build.FINGERPRINT,
                "android",
                androidBaseOs,
                androidPreviewSdk,
                androidSecurityPatch,
                Build.VERSION.CODENAME,
                Build.VERSION.INCREMENTAL,
                Build.VERSION.RELEASE,
                String.valueOf(Build.VERSION.SDK_INT),
                LocaleUtils.getAndroidId(application),
                NetworkUtils.getOrientation(application),
                String.valueOf(DeviceMetrics.getAvailableMemory(application)),
                String.valueOf(DeviceMetrics.getTotalMemory(application)),
                String.valueOf(DeviceMetrics.getJvmFreeMemory()),
                String.valueOf(DeviceMetrics.getJvmUsedMemory()),
                String.valueOf(DeviceMetrics.getJvmHeapSize()),
                String.valueOf(Build.TIME),
                LocaleUtils.getTimeZone(),
                LocaleUtils.getUserIdentity(application),
                android.util.Log.getStackTraceString(tr)
        );
    }

    /**
     * Plain substring test, so any name containing the text matches: "ir.tapsell.sdk.network.Foo"
     * and "com.x.ir.tapsell.sdk" both give true, "ir.tapsell.plus" gives false; a null argument
     * throws NullPointerException.
     */
    public static boolean isTapsellPackage(String packageName) {
        return packageName.contains("ir.tapsell.sdk");
    }

}
