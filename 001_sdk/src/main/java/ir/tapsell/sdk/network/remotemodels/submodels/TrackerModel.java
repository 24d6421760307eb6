/*
 * Serializable Gson model for one tracker entry, holding a type code, a package name and a minimum
 * version read from the JSON keys of the same names.
 */
package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackerModel implements Serializable {
    /**
     * The only type code named here; getType() returns a boxed Integer that may be null, so check
     * for null before comparing it with this constant.
     */
    public static final int TRACKER_TYPE_PACKAGE_EXISTS =1 ;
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
