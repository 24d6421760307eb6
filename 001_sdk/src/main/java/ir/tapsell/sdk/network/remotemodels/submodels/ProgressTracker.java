package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A VAST progress tracker: its URL is fired once playback passes the offset ("HH:MM:SS.mmm",
 * "HH:MM:SS" or "NN%").
 */
public class ProgressTracker implements Serializable {
    @SerializedName("offset")
    private String offset;
    @SerializedName("url")
    private String url;

    public String getOffset() {
        return offset;
    }

    public String getUrl() {
        return url;
    }
}
