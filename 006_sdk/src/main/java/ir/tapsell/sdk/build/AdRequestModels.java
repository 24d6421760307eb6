/*
 * Builds outgoing JSON bodies: a zone and ad pair, a zone and error pair, and a completion record
 * with completed and rewarded flags. None of the types has getters. Callers set values in the
 * constructor and read them back only through toJson, which uses the shared Gson from GsonHelper.
 */
package ir.tapsell.sdk.build;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

public class AdRequestModels {
    public static class AdRequest {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;

        public AdRequest(String zoneId, String adId) {
            setZoneId(zoneId);
            setAdId(adId);
        }

        public String toJson() {
            return GsonHelper.getCustomGson().toJson(this);
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }
    }

    public static class ErrorResponse {
        @SerializedName("error")
        private String error;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * Error text is the second argument, after the zone.
         */
        public ErrorResponse(String zoneId, String error) {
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

    public static class CompletionRequest {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;
        @SerializedName("completed")
        private boolean completed;
        @SerializedName("rewarded")
        private boolean rewarded;

        /**
         * Order is zone, ad, completed, rewarded; the booleans are primitives, so both always
         * carry a value when serialized.
         */
        public CompletionRequest(String zoneId, String adId, boolean completed, boolean rewarded) {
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

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public void setRewarded(boolean rewarded) {
            this.rewarded = rewarded;
        }
    }
}
