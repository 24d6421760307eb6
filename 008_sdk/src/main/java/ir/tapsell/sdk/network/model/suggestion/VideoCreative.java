/*
 * Video-specific Creative data: a click action, the skip start point, a call-to-action URL and
 * type, vibration patterns, and the VastTrackingData with per-event tracking URLs, all filled by
 * Gson. hasValidCta decides from these fields whether the call to action can be used.
 */
package ir.tapsell.sdk.network.model.suggestion;

import com.google.gson.annotations.SerializedName;
import ir.tapsell.sdk.network.remotemodels.submodels.VastTrackingData;

import java.io.Serializable;
import java.util.List;

public class VideoCreative extends Creative implements Serializable {

    @SerializedName("action")
    private Action action;

    @SerializedName("skipStartPercentage")
    private SkipPercentage skipStartPercentage;

    @SerializedName("ctaUrl")
    private String ctaUrl;

    @SerializedName("ctaType")
    private Integer ctaType;

    @SerializedName("vibrationPatterns")
    private List<VibrationPattern> vibrationPatterns;

    @SerializedName("vastTrackingData")
    private VastTrackingData vastTrackingData;


    public Action getAction() {
        return action;
    }

    public SkipPercentage getSkipStartPercentage() {
        return skipStartPercentage;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public Integer getCtaType() {
        return ctaType;
    }

    /**
     * CTA types 3 and 1 need a URL and an action of type 1 with data; type 2 needs only a URL.
     */
    public boolean hasValidCta(){
        if (ctaType == null) {
            return false;
        } else {
            // Example: ctaType 1 with a URL and an action of type 1 but no data gives false.
            // Adding data gives true, while an action of type 2 still gives false.
            if (ctaType == 3 || ctaType == 1) {
                if (action == null || ctaUrl == null) {
                    return false;
                } else if (action.getType() == null)  {
                    return false;
                } else if (action.getType() == 1 && action.getData() != null) {
                    return true;
                } else {
                    return false;
                }
            } else if (ctaType == 2) {
                if (ctaUrl == null) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Reached only by ctaType 2 with a non-null ctaUrl; that case needs no action, and every
        // other branch returns earlier.
        return true;
    }

    public List<VibrationPattern> getVibrationPatterns() {
        return vibrationPatterns;
    }

    public VastTrackingData getVastTrackingData() {
        return vastTrackingData;
    }
}
