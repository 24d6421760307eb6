/*
 * Holds the tracking URL lists a video creative carries for each playback event. Gson fills it
 * from the JSON keys named in the annotations, and it is Serializable so it can travel with its
 * VideoCreative. Each URL list has a getter and no setter, so a list changes only through
 * deserialization or through a caller editing a returned list. Six events (start, first quartile,
 * midpoint, third quartile, complete and skip) also have a reported flag with a getter and a
 * setter, so callers can record that an event's URLs were already hit. The flags are serialized
 * along with the URLs, so a copy that is written out and read back keeps what was reported.
 */
package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VastTrackingData implements Serializable {

    /**
     * Each list is null when its key is missing from the JSON, so callers must null-check it
     * before iterating.
     */
    @SerializedName("startTrackerUrls")
    private List<String> startTrackerUrls;

    @SerializedName("firstQuartileTrackerUrls")
    private List<String> firstQuartileTrackerUrls;

    @SerializedName("midpointTrackerUrls")
    private List<String> midpointTrackerUrls;

    @SerializedName("thirdQuartileTrackerUrls")
    private List<String> thirdQuartileTrackerUrls;

    @SerializedName("completeTrackerUrls")
    private List<String> completeTrackerUrls;

    @SerializedName("muteTrackerUrls")
    private List<String> muteTrackerUrls;

    @SerializedName("unmuteTrackerUrls")
    private List<String> unmuteTrackerUrls;

    @SerializedName("skipTrackerUrls")
    private List<String> skipTrackerUrls;

    @SerializedName("replayTrackerUrls")
    private List<String> replayTrackerUrls;

    /**
     * Mute, unmute, replay and fullscreen have no reported flag here, so any once-only rule for
     * them has to be kept by the caller.
     */
    @SerializedName("fullscreenTrackerUrls")
    private List<String> fullscreenTrackerUrls;

    /**
     * Unlike the other events, progress trackers are ProgressTracker objects rather than plain URL
     * strings.
     */
    @SerializedName("progressTrackingUrls")
    private List<ProgressTracker> progressTrackingUrls;

    /**
     * Primitive flags default to false when the key is absent, so a newly received response starts
     * with nothing reported.
     */
    @SerializedName("isStartTrackerReported")
    private boolean isStartTrackerReported;

    @SerializedName("isFirstQuartileTrackerReported")
    private boolean isFirstQuartileTrackerReported;

    @SerializedName("isMidpointTrackerReported")
    private boolean isMidpointTrackerReported;

    @SerializedName("isThirdQuartileTrackerReported")
    private boolean isThirdQuartileTrackerReported;

    @SerializedName("isCompleteTrackerReported")
    private boolean isCompleteTrackerReported;

    @SerializedName("isSkipTrackerReported")
    private boolean isSkipTrackerReported;

    /**
     * Returns the held list itself, not a copy, so a caller that edits it changes this object's
     * state.
     */
    public List<String> getStartTrackerUrls() {
        return startTrackerUrls;
    }

    public List<String> getFirstQuartileTrackerUrls() {
        return firstQuartileTrackerUrls;
    }

    public List<String> getMidpointTrackerUrls() {
        return midpointTrackerUrls;
    }

    public List<String> getThirdQuartileTrackerUrls() {
        return thirdQuartileTrackerUrls;
    }

    public List<String> getCompleteTrackerUrls() {
        return completeTrackerUrls;
    }

    public List<String> getMuteTrackerUrls() {
        return muteTrackerUrls;
    }

    public List<String> getUnmuteTrackerUrls() {
        return unmuteTrackerUrls;
    }

    public List<String> getSkipTrackerUrls() {
        return skipTrackerUrls;
    }


    /**
     * Each tracker is removed once fired, so it fires once per suggestion.
     */
    public List<ProgressTracker> getProgressTrackingUrls() {
        return progressTrackingUrls;
    }

    public boolean isStartTrackerReported() {
        return isStartTrackerReported;
    }

    /**
     * Only records the flag; the URL getters never consult it, so a caller that wants one report
     * per event must check the flag itself before firing.
     */
    public void setStartTrackerReported(boolean startTrackerReported) {
        isStartTrackerReported = startTrackerReported;
    }

    public boolean isFirstQuartileTrackerReported() {
        return isFirstQuartileTrackerReported;
    }

    public void setFirstQuartileTrackerReported(boolean firstQuartileTrackerReported) {
        isFirstQuartileTrackerReported = firstQuartileTrackerReported;
    }

    public boolean isMidpointTrackerReported() {
        return isMidpointTrackerReported;
    }

    public void setMidpointTrackerReported(boolean midpointTrackerReported) {
        isMidpointTrackerReported = midpointTrackerReported;
    }

    public boolean isThirdQuartileTrackerReported() {
        return isThirdQuartileTrackerReported;
    }

    public void setThirdQuartileTrackerReported(boolean thirdQuartileTrackerReported) {
        isThirdQuartileTrackerReported = thirdQuartileTrackerReported;
    }

    public boolean isCompleteTrackerReported() {
        return isCompleteTrackerReported;
    }

    public void setCompleteTrackerReported(boolean completeTrackerReported) {
        isCompleteTrackerReported = completeTrackerReported;
    }

    public boolean isSkipTrackerReported() {
        return isSkipTrackerReported;
    }

    public void setSkipTrackerReported(boolean skipTrackerReported) {
        isSkipTrackerReported = skipTrackerReported;
    }

    public List<String> getReplayTrackerUrls() {
        return replayTrackerUrls;
    }

    public List<String> getFullscreenTrackerUrls() {
        return fullscreenTrackerUrls;
    }

}
