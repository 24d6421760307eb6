/*
 * Holds one measured traffic interval: byte and packet differences for mobile and total traffic,
 * the start and end times, and the network classification at the time of measurement. Short
 * SerializedName keys such as "mrb" name the fields in Gson's JSON output, and Serializable allows
 * Java serialization of the object. TapsellNetworkData fills every field through the setters.
 */
package ir.tapsell.sdk.networkdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TapsellNetworkDataModel implements Serializable {

    /**
     * Mobile counts are differences between two TrafficStats snapshots, not running totals, and
     * can be negative if the counters were reset between snapshots.
     */
    @SerializedName("mrb")
    private long mobileRxBytes;

    @SerializedName("mrp")
    private long mobileRxPackets;

    @SerializedName("mtb")
    private long mobileTxBytes;

    @SerializedName("mtp")
    private long mobileTxPackets;

    /**
     * Totals cover all interfaces; TapsellNetworkData builds a model only when the received or
     * sent total difference is positive.
     */
    @SerializedName("trb")
    private long totalRxBytes;

    @SerializedName("trp")
    private long totalRxPackets;

    @SerializedName("ttb")
    private long totalTxBytes;

    @SerializedName("ttp")
    private long totalTxPackets;

    /**
     * Epoch milliseconds, set from the stored snapshot time and from System.currentTimeMillis for
     * the end of the interval.
     */
    @SerializedName("st")
    private long startTime;

    @SerializedName("et")
    private long endTime;

    /**
     * One of -2, 0, 2, 3 or 4 from TapsellNetworkData's constants; it stays null when there was no
     * active network, and the Integer type allows that.
     */
    @SerializedName("gnt")
    private Integer genericNetworkType;

    @SerializedName("gntn")
    private String genericNetworkTypeName;

    /**
     * Holds a ConnectivityManager type constant, with the matching name from NetworkInfo in
     * activeNetworkTypeName.
     */
    @SerializedName("ant")
    private Integer activeNetworkType;

    @SerializedName("antn")
    private String activeNetworkTypeName;

    /**
     * Holds a TelephonyManager network subtype, the value that decides the generic classification
     * for mobile connections.
     */
    @SerializedName("ans")
    private Integer activeNetworkSubType;

    @SerializedName("ansn")
    private String activeNetworkSubTypeName;

    /**
     * A public no-argument constructor leaves the long fields at zero and the object fields null
     * until the setters run.
     */
    public TapsellNetworkDataModel() {
    }

    public long getMobileRxBytes() {
        return mobileRxBytes;
    }

    public void setMobileRxBytes(long mobileRxBytes) {
        this.mobileRxBytes = mobileRxBytes;
    }

    public long getMobileRxPackets() {
        return mobileRxPackets;
    }

    public void setMobileRxPackets(long mobileRxPackets) {
        this.mobileRxPackets = mobileRxPackets;
    }

    public long getMobileTxBytes() {
        return mobileTxBytes;
    }

    public void setMobileTxBytes(long mobileTxBytes) {
        this.mobileTxBytes = mobileTxBytes;
    }

    public long getMobileTxPackets() {
        return mobileTxPackets;
    }

    public void setMobileTxPackets(long mobileTxPackets) {
        this.mobileTxPackets = mobileTxPackets;
    }

    public long getTotalRxBytes() {
        return totalRxBytes;
    }

    public void setTotalRxBytes(long totalRxBytes) {
        this.totalRxBytes = totalRxBytes;
    }

    public long getTotalRxPackets() {
        return totalRxPackets;
    }

    public void setTotalRxPackets(long totalRxPackets) {
        this.totalRxPackets = totalRxPackets;
    }

    public long getTotalTxBytes() {
        return totalTxBytes;
    }

    public void setTotalTxBytes(long totalTxBytes) {
        this.totalTxBytes = totalTxBytes;
    }

    public long getTotalTxPackets() {
        return totalTxPackets;
    }

    public void setTotalTxPackets(long totalTxPackets) {
        this.totalTxPackets = totalTxPackets;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Integer getGenericNetworkType() {
        return genericNetworkType;
    }

    public void setGenericNetworkType(Integer genericNetworkType) {
        this.genericNetworkType = genericNetworkType;
    }

    public String getGenericNetworkTypeName() {
        return genericNetworkTypeName;
    }

    public void setGenericNetworkTypeName(String genericNetworkTypeName) {
        this.genericNetworkTypeName = genericNetworkTypeName;
    }

    public Integer getActiveNetworkType() {
        return activeNetworkType;
    }

    public void setActiveNetworkType(Integer activeNetworkType) {
        this.activeNetworkType = activeNetworkType;
    }

    public String getActiveNetworkTypeName() {
        return activeNetworkTypeName;
    }

    public void setActiveNetworkTypeName(String activeNetworkTypeName) {
        this.activeNetworkTypeName = activeNetworkTypeName;
    }

    public Integer getActiveNetworkSubType() {
        return activeNetworkSubType;
    }

    public void setActiveNetworkSubType(Integer activeNetworkSubType) {
        this.activeNetworkSubType = activeNetworkSubType;
    }

    public String getActiveNetworkSubTypeName() {
        return activeNetworkSubTypeName;
    }

    public void setActiveNetworkSubTypeName(String activeNetworkSubTypeName) {
        this.activeNetworkSubTypeName = activeNetworkSubTypeName;
    }
}
