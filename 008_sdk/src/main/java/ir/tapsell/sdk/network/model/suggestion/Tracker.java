/*
 * Gson-mapped install-tracking settings for a suggestion: a type, a package name and a minimum
 * version, each of which may be null. Suggestion checks for type 1 to save an AppInstallation
 * built from the suggestion and then start InstallTracker.
 */
package ir.tapsell.sdk.network.model.suggestion;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tracker implements Serializable {

    @SerializedName("type")
    private Integer type;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("minVersion")
    private Integer minVersion;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(Integer minVersion) {
        this.minVersion = minVersion;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
