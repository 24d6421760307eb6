/*
 * Validation rules read by Gson from codes 1 to 3; no UNKNOWN constant exists.
 */
package ir.tapsell.sdk.models;

import com.google.gson.annotations.SerializedName;

public enum SuggestionValidationRuleEnum {
    @SerializedName("1")
    TYPE_NONE,
    @SerializedName("2")
    TYPE_PACKAGE_EXIST,
    @SerializedName("3")
    TYPE_PACKAGE_NOT_EXIST
}
