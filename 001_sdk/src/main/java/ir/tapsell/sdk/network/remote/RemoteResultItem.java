/*
 * Carries one request outcome in one of three shapes built by the factories: an HTTP answer with
 * status and body, a no-network result, or a thrown exception. Callers tell them apart by
 * failedToConnect and by which of statusCode, response and error is set.
 */
package ir.tapsell.sdk.network.remote;

public class RemoteResultItem {
    private boolean failedToConnect;
    private Integer statusCode;
    private String response;
    private Throwable error;

    public boolean isFailedToConnect() {
        return failedToConnect;
    }

    public void setFailedToConnect(boolean failedToConnect) {
        this.failedToConnect = failedToConnect;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * True only for a known status below 400; for example, 200 and 302 give true and 404 gives
     * false. No-network and exception results have no status, so they are never successful.
     */
    public boolean isSuccessful()
    {
        return statusCode != null && statusCode<400;
    }

    public static RemoteResultItem NoNetwork()
    {
        RemoteResultItem noNetwork = new RemoteResultItem();
        // This is the only shape with failedToConnect set to true. Its error is a new
        // RuntimeException, not a real cause.
        noNetwork.error=new RuntimeException("No Network");
        noNetwork.failedToConnect=true;
        noNetwork.response=null;
        noNetwork.statusCode=null;
        return noNetwork;
    }

    public static RemoteResultItem httpResult(int statusCode, String response) {
        RemoteResultItem result = new RemoteResultItem();
        result.error = null;
        result.failedToConnect = false;
        result.response = response;
        result.statusCode = statusCode;
        return result;
    }

    /**
     * Status is null even when the server answered before the failure, so the code passed to
     * onFailure is not kept in this result.
     */
    public static RemoteResultItem ExceptionResult(Throwable exception) {
        RemoteResultItem result = new RemoteResultItem();
        result.error = exception;
        result.failedToConnect = false;
        result.response = null;
        result.statusCode = null;
        return result;
    }
}
