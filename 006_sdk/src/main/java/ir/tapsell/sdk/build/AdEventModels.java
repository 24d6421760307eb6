/*
 * Holds three Gson-mapped value types for ad events: a zone and ad pair, a zone and error pair,
 * and a zone and ad pair with completed and rewarded flags. Each constructor routes its arguments
 * through the setters. The @SerializedName strings fix the JSON keys, so renaming a Java field
 * leaves the wire format alone, but editing an annotation changes it. The types share no state and
 * never call each other.
 */
package ir.tapsell.sdk.build;

import com.google.gson.annotations.SerializedName;

public class AdEventModels {

    public static class AdDetail {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * Takes zoneId before adId, the reverse of the field order; both are Strings, so swapped
         * arguments still compile.
         */
        public AdDetail(String zoneId, String adId) {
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

    public static class ErrorDetail {
        @SerializedName("error")
        private String error;
        @SerializedName("zoneId")
        private String zoneId;

        /**
         * Takes zoneId first, then the error text; a swap compiles silently.
         */
        public ErrorDetail(String zoneId, String error) {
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

    public static class RewardState {
        @SerializedName("adId")
        private String adId;
        @SerializedName("zoneId")
        private String zoneId;
        /**
         * Primitive flags default to false, so JSON lacking these keys reads back as not completed
         * and not rewarded.
         */
        @SerializedName("completed")
        private boolean completed;
        @SerializedName("rewarded")
        private boolean rewarded;

        /**
         * Argument order is zone, ad, completed, rewarded; the two booleans can be swapped without
         * a compile error.
         */
        public RewardState(String zoneId, String adId, boolean completed, boolean rewarded) {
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
