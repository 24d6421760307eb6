/*
 * Holds ad state values: a zone and ad pair, a zone and error pair, and a completed state with
 * completed and rewarded flags. Each constructor routes its arguments through setters, and getters
 * read them back. @SerializedName fixes the JSON keys independently of field names. The types
 * share no state.
 */
package ir.tapsell.sdk.build;

import com.google.gson.annotations.SerializedName;

public class AdStateModels {
    public static class AdState {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * zoneId is the first argument even though adId is declared first.
         */
        public AdState(String zoneId, String adId) {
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

    public static class ErrorState {
        @SerializedName("error")
        private String error;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * The zone precedes the error text.
         */
        public ErrorState(String zoneId, String error) {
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

    public static class CompletedState {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;
        /**
         * These primitives default to false when absent from JSON.
         */
        @SerializedName("completed")
        private boolean completed;
        @SerializedName("rewarded")
        private boolean rewarded;

        /**
         * Order is zone, ad, completed, rewarded.
         */
        public CompletedState(String zoneId, String adId, boolean completed, boolean rewarded) {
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

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setRewarded(boolean rewarded) {
            this.rewarded = rewarded;
        }

        public boolean isCompleted() {
            return completed;
        }

        public boolean isRewarded() {
            return rewarded;
        }
    }

}
