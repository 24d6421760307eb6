/*
 * Creative kinds with Gson codes 1 and 2; UNKNOWN has none.
 */
package ir.tapsell.sdk.models;

import com.google.gson.annotations.SerializedName;

public enum CreativeTypeEnum {
    @SerializedName("1")
    INSTALL,
    @SerializedName("2")
    CONTENT,
    UNKNOWN
}
