/*
 * Carries a zone's new state and zone type for sending, paired with a request id kept only
 * locally.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class ZoneStateUpdate implements Serializable {
    @SerializedName("newState")
    private int newState;
    @SerializedName("zoneType")
    private int zoneType;
    /**
     * Transient, so Gson and Java serialization both skip it; only newState and zoneType reach the
     * JSON body.
     */
    private transient UUID requestId;

    public ZoneStateUpdate(UUID requestId, int newState, int zoneType) {
        this.requestId = requestId;
        this.newState = newState;
        this.zoneType = zoneType;
    }

    public UUID getRequestId() {
        return requestId;
    }
}
