package ir.tapsell.sdk.network.requestmodels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.TapsellSharedPreferences;

import java.io.Serializable;
import java.util.Locale;

/**
 * What the server is told about the device and the app with each ad request. Each value is read
 * when getInstance is called; one that the device does not give (no permission, no SIM, no Google
 * services) stays null.
 */
public class UserExtraInfo implements Serializable {
    @SerializedName("androidId")
    private String androidId;
    @SerializedName("imei")
    private String imei;
    @SerializedName("adInfo")
    private AdInfo adInfo;
    @SerializedName("appVersionCode")
    private long appVersionCode;
    @SerializedName("appVersionName")
    private String appVersionName;
    @SerializedName("carrier")
    private String carrier;
    @SerializedName("dataAvailability")
    private boolean dataAvailability;
    @SerializedName("deviceBrand")
    private String deviceBrand = Build.BRAND;
    @SerializedName("deviceLanguage")
    private String deviceLanguage = Locale.getDefault().getLanguage();
    @SerializedName("deviceManufacturer")
    private String deviceManufacturer = Build.MANUFACTURER;
    @SerializedName("gmsCid")
    private Integer gmsCid;
    @SerializedName("gmsLac")
    private Integer gmsLac;
    @SerializedName("gmsPsc")
    private Integer gmsPsc;
    @SerializedName("mcc")
    private Integer mcc;
    @SerializedName("mnc")
    private Integer mnc;
    @SerializedName("networkType")
    private int networkType = -1;
    @SerializedName("screenDensity")
    private float screenDensity;
    @SerializedName("screenHeight")
    private int screenHeight;
    @SerializedName("screenOrientation")
    private int screenOrientation;
    @SerializedName("screenWidth")
    private int screenWidth;

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static UserExtraInfo getInstance(Context context) {
        UserExtraInfo info = new UserExtraInfo();
        info.androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String advertisingId = TapsellSharedPreferences.getInstance().getAdvertisingClientId(context);
        if (advertisingId != null)
            info.adInfo = new AdInfo(advertisingId, TapsellSharedPreferences.getInstance().getLimitAdTrackingEnabled(context));
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.appVersionCode = packageInfo.versionCode;
            info.appVersionName = packageInfo.versionName;
        } catch (Throwable ignore) {
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.screenDensity = metrics.density;
        info.screenHeight = metrics.heightPixels;
        info.screenWidth = metrics.widthPixels;
        info.screenOrientation = context.getResources().getConfiguration().orientation;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            info.dataAvailability = network != null && network.isConnected();
            if (network != null)
                info.networkType = network.getType();
        } catch (Throwable ignore) {
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            info.carrier = telephony.getNetworkOperatorName();
            String operator = telephony.getNetworkOperator();
            if (operator != null && operator.length() > 3) {
                try {
                    info.mcc = Integer.parseInt(operator.substring(0, 3));
                    info.mnc = Integer.parseInt(operator.substring(3));
                } catch (NumberFormatException ignore) {
                }
            }
            try {
                info.imei = telephony.getDeviceId();
            } catch (Throwable ignore) {
            }
            try {
                CellLocation location = telephony.getCellLocation();
                if (location instanceof GsmCellLocation) {
                    info.gmsCid = ((GsmCellLocation) location).getCid();
                    info.gmsLac = ((GsmCellLocation) location).getLac();
                    info.gmsPsc = ((GsmCellLocation) location).getPsc();
                }
            } catch (Throwable ignore) {
            }
        }
        return info;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getImei() {
        return imei;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getCarrier() {
        return carrier;
    }

    public boolean getDataAvailability() {
        return dataAvailability;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public Integer getGmsCid() {
        return gmsCid;
    }

    public Integer getGmsLac() {
        return gmsLac;
    }

    public Integer getGmsPsc() {
        return gmsPsc;
    }

    public Integer getMcc() {
        return mcc;
    }

    public Integer getMnc() {
        return mnc;
    }

    public int getNetworkType() {
        return networkType;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public int getScreenWidth() {
        return screenWidth;
    }
}
