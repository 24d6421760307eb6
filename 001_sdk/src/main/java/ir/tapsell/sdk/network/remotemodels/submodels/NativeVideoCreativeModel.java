/*
 * Gson-mapped native video creative that adds a video URL, VAST tracking data and a list of
 * vibration patterns to the fields inherited from NativeBaseCreativeModel, each exposed by a plain
 * getter and setter.
 */
package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NativeVideoCreativeModel extends NativeBaseCreativeModel {
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("vastTrackingData")
    private VastTrackingData vastTrackingData;
    @SerializedName("vibrationPatterns")
    private List<VibrationPattern> vibrationPatterns;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public VastTrackingData getVastTrackingData() {
        return vastTrackingData;
    }

    public void setVastTrackingData(VastTrackingData vastTrackingData) {
        this.vastTrackingData = vastTrackingData;
    }

    public List<VibrationPattern> getVibrationPatterns() {
        return vibrationPatterns;
    }

    public void setVibrationPatterns(List<VibrationPattern> vibrationPatterns) {
        this.vibrationPatterns = vibrationPatterns;
    }
}
