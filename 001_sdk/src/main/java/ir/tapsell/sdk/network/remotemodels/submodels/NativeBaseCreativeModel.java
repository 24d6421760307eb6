package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What every native creative holds; an app-install creative carries its store rate.
 */
public class NativeBaseCreativeModel implements Serializable {
    @SerializedName("rate")
    private Float rate;

    public Float getRate() {
        return rate;
    }
}
