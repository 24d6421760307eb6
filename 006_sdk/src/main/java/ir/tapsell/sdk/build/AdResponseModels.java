/*
 * Mirrors the request models as readable holders: an ad info pair, an error pair and a completion
 * record, each with getters and setters. None of them has toJson, so they suit reading values
 * back, for example from Gson deserialization keyed by the @SerializedName strings. Constructors
 * pass their arguments through the setters in the order zone, then ad or error, then flags.
 */
package ir.tapsell.sdk.build;

import com.google.gson.annotations.SerializedName;

public class AdResponseModels {

    public static class AdInfo {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * zoneId comes first although the field list starts with adId; both are Strings, so a swap
         * is not caught.
         */
        public AdInfo(String zoneId, String adId) {
            setAdId(adId);
            setZoneId(zoneId);
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

    public static class ErrorInfo {
        @SerializedName("error")
        private String error;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * The zone comes before the error text.
         */
        public ErrorInfo(String zoneId, String error) {
            setError(error);
            setZoneId(zoneId);
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

    public static class CompletionInfo {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;
        /**
         * Missing JSON keys leave these primitive flags false, not null.
         */
        @SerializedName("completed")
        private boolean completed;
        @SerializedName("rewarded")
        private boolean rewarded;

        /**
         * Order is zone, ad, completed, rewarded.
         */
        public CompletionInfo(String zoneId, String adId, boolean completed, boolean rewarded) {
            setAdId(adId);
            setZoneId(zoneId);
            setCompleted(completed);
            setRewarded(rewarded);
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public boolean isRewarded() {
            return rewarded;
        }

        public void setRewarded(boolean rewarded) {
            this.rewarded = rewarded;
        }
    }


}
