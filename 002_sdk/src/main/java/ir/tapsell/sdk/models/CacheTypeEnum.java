/*
 * Gson codes 1 and 2; UNKNOWN has no code.
 */
package ir.tapsell.sdk.models;

import com.google.gson.annotations.SerializedName;

public enum CacheTypeEnum {
    @SerializedName("1")
    CACHED,
    @SerializedName("2")
    STREAMED,
    UNKNOWN
}
