/*
 * Progress states with Gson codes 2 to 5; UNKNOWN carries no code.
 */
package ir.tapsell.sdk.models;

import com.google.gson.annotations.SerializedName;

public enum StateEnum {
    @SerializedName("2")
    DOING,
    @SerializedName("3")
    DONE,
    @SerializedName("4")
    DONE_AND_GET_REWARD,
    @SerializedName("5")
    FILLED,
    UNKNOWN
}
