/*
 * Stores a server caching decision along with the doing and done counts and the moment it was
 * built, and later decides whether that decision still holds. fromServerResult creates it and
 * stamps the current clock. isCachingStrategyValid then checks new counts and the clock against
 * those stored values.
 */
package ir.tapsell.sdk.models;

import com.google.gson.annotations.SerializedName;
import ir.tapsell.sdk.network.remotemodels.CachingValidityResponseModel;

import java.io.Serializable;

public class ClientCachingStrategy implements Serializable {

    @SerializedName("sendRequest")
    private boolean sendRequest;
    @SerializedName("validityInMillis")
    private long validityInMillis;
    /**
     * Has no setter; within this class only fromServerResult sets it, and it marks the start of
     * the validity window.
     */
    @SerializedName("validityCheckingTime")
    private long validityCheckingTime;
    @SerializedName("doneCount")
    private int doneCount;
    @SerializedName("doingCount")
    private int doingCount;

    public int getDoingCount() {
        return doingCount;
    }

    public void setDoingCount(int doingCount) {
        this.doingCount = doingCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public long getValidityInMillis() {
        return validityInMillis;
    }

    public void setValidityInMillis(long validityInMillis) {
        this.validityInMillis = validityInMillis;
    }

    public boolean isSendRequest() {
        return sendRequest;
    }

    public void setSendRequest(boolean sendRequest) {
        this.sendRequest = sendRequest;
    }

    /**
     * result is dereferenced without a null check, so it must not be null.
     */
    public static ClientCachingStrategy fromServerResult(CachingValidityResponseModel result, int resultDoingCount, int resultDoneCount) {
        ClientCachingStrategy strategy = new ClientCachingStrategy();
        strategy.setDoingCount(resultDoingCount);
        strategy.setDoneCount(resultDoneCount);
        strategy.validityCheckingTime = System.currentTimeMillis();
        strategy.setValidityInMillis(result.getValidityInMillis());
        strategy.setSendRequest(result.isSendRequest());
        return strategy;
    }

    /**
     * Fails once either count exceeds its stored value or the window has ended; with a stamp of
     * 1000 and a validity of 500, a check at 1500 passes and one at 1501 fails.
     */
    public boolean isCachingStrategyValid(int currentDoingCount, int currentDoneCount) {
        if (currentDoingCount > doingCount || currentDoneCount > doneCount)
            return false;
        if (validityCheckingTime + validityInMillis < System.currentTimeMillis())
            return false;
        return true;
    }
}
