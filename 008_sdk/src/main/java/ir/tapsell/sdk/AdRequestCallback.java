package ir.tapsell.sdk;

/**
 * AdRequestCallback receives the result of an ad request
 */
public interface AdRequestCallback extends NoProguard {
    /**
     * A callback for responding to a faulty request
     *
     * @param error the error message that describes the fault
     */
    void onFailed(String error);

    /**
     * A callback for responding to a successful request
     *
     * @param adIds ad id list specifying cached ads in device memory
     */
    void onResponse(String[] adIds);

}
