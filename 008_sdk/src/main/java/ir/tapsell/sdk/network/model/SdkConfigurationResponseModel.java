/*
 * Carries the SDK configuration the server returns: an enable switch, an app key, an app-data
 * switch and the latest SDK version string. Gson maps the fields, and the class is Serializable so
 * it can be stored or passed along.
 */
package ir.tapsell.sdk.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SdkConfigurationResponseModel implements Serializable {
    @Override
    public String toString() {
        return "SdkConfigurationResponseModel{" +
                "enable=" + enabled +
                ", appKey='" + appKey + '\'' +
                ", enableAppData=" + enableAppData +
                ", tapsellLatestSdkVersion='" + tapsellLatestSdkVersion + '\'' +
                '}';
    }

    /**
     * These Boolean wrappers stay null when their key is absent, so callers must tell null apart
     * from false.
     */
    @SerializedName("enable")
    private Boolean enabled;

    @SerializedName("appKey")
    private String appKey;

    /**
     * The short JSON key ead maps to enableAppData.
     */
    @SerializedName("ead")
    private Boolean enableAppData;

    @SerializedName("tapsellLatestSdkVersion")
    private String tapsellLatestSdkVersion;


    public Boolean getEnabled() {
        return enabled;
    }



    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Boolean getEnableAppData() {
        return enableAppData;
    }

    public void setEnableAppData(Boolean enableAppData) {
        this.enableAppData = enableAppData;
    }



    public String getTapsellLatestSdkVersion() {
        return tapsellLatestSdkVersion;
    }

    public void setTapsellLatestSdkVersion(String tapsellLatestSdkVersion) {
        this.tapsellLatestSdkVersion = tapsellLatestSdkVersion;
    }


}
