/*
 * Serializes ad outcomes and native banner fields to JSON for the host. Every type exposes toJson
 * through the shared GsonHelper Gson, and each JSON key is fixed by its @SerializedName string.
 * The payloads cover a zone and ad pair, a zone and error pair, a completion record, a zone alone,
 * and a full native banner. Most payloads take their values in the constructor through setters.
 * NativeBannerPayload assigns its fields directly and has no setters, so its values are fixed once
 * built.
 */
package ir.tapsell.sdk.build;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

public class AdRewardModels {

    public static class AdPayload {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * zoneId comes before adId; both are Strings, so a swap compiles and produces wrong JSON.
         */
        public AdPayload(String zoneId, String adId) {
            setAdId(adId);
            setZoneId(zoneId);
        }

        public String toJson() {
            return GsonHelper.getCustomGson().toJson(this);
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

    public static class ErrorPayload {
        @SerializedName("error")
        private String error;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * Zone first, then the error text.
         */
        public ErrorPayload(String zoneId, String error) {
            setError(error);
            setZoneId(zoneId);
        }

        public String toJson() {
            return GsonHelper.getCustomGson().toJson(this);
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

    public static class CompletionPayload {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;
        /**
         * Primitive flags always serialize, as false unless set.
         */
        @SerializedName("completed")
        private boolean completed;
        @SerializedName("rewarded")
        private boolean rewarded;

        /**
         * Order is zone, ad, completed, rewarded; swapping the booleans would report a reward as a
         * completion.
         */
        public CompletionPayload(String zoneId, String adId, boolean completed, boolean rewarded) {
            setAdId(adId);
            setZoneId(zoneId);
            setCompleted(completed);
            setRewarded(rewarded);
        }

        public String toJson() {
            return GsonHelper.getCustomGson().toJson(this);
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setRewarded(boolean rewarded) {
            this.rewarded = rewarded;
        }
    }

    /**
     * Carries only the zone, for events that have no ad id.
     */
    public static class ZoneRequest {
        @SerializedName("zoneId")
        private String zoneId;

        public ZoneRequest(String zoneId) {
            setZoneId(zoneId);
        }

        public String toJson() {
            return GsonHelper.getCustomGson().toJson(this);
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

    /**
     * A native banner's fields for the host. The argument order is zone, ad, then the ad's texts
     * and images.
     */
    public static class NativeBannerPayload {
        @SerializedName("zoneId")
        private String zoneId;
        @SerializedName("adId")
        private String adId;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        @SerializedName("iconUrl")
        private String iconUrl;
        @SerializedName("callToActionText")
        private String callToActionText;
        @SerializedName("portraitImageUrl")
        private String portraitImageUrl;
        @SerializedName("landscapeImageUrl")
        private String landscapeImageUrl;

        /**
         * Eight positional String parameters; any two can be swapped without a compile error, so
         * callers must match this exact order.
         */
        public NativeBannerPayload(String zoneId, String adId, String title, String description, String iconUrl,
                                   String callToActionText, String portraitImageUrl, String landscapeImageUrl) {
            this.zoneId = zoneId;
            this.adId = adId;
            this.title = title;
            this.description = description;
            this.iconUrl = iconUrl;
            this.callToActionText = callToActionText;
            this.portraitImageUrl = portraitImageUrl;
            this.landscapeImageUrl = landscapeImageUrl;
        }

        /**
         * Only constructor values can appear here, since the type has no setters.
         */
        public String toJson() {
            return GsonHelper.getCustomGson().toJson(this);
        }
    }
}
