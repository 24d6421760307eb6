/*
 * Serializable record of an integer state and a millisecond timestamp, saved under the JSON keys
 * "state" and "timeInMillis".
 */
package ir.tapsell.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientDoneAndDoingRecordCache implements Serializable {

    @SerializedName("state")
    private int state;

    /**
     * The JSON key differs from the field name, so renaming the field keeps the serialized form.
     */
    @SerializedName("timeInMillis")
    private long recordTimeInMillis;

    public long getRecordTimeInMillis() {
        return recordTimeInMillis;
    }

    public void setRecordTimeInMillis(long recordTimeInMillis) {
        this.recordTimeInMillis = recordTimeInMillis;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
