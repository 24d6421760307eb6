/*
 * Gson maps each ad kind to a numeric string code; 4 is skipped, UNKNOWN has none.
 */
package ir.tapsell.sdk.models;

import com.google.gson.annotations.SerializedName;

public enum AdTypeEnum {

    @SerializedName("0")
    DIRECT_AD,
    @SerializedName("1")
    REWARDED_VIDEO,
    @SerializedName("2")
    INTERSTITIAL_BANNER,
    @SerializedName("3")
    INTERSTITIAL_VIDEO,
    @SerializedName("5")
    NATIVE_VIDEO,
    @SerializedName("6")
    NATIVE_BANNER,
    @SerializedName("7")
    STANDARD_BANNER,
    UNKNOWN
}
