/*
 * Receives a remote call's outcome: success, failure or no network.
 */
package ir.tapsell.sdk.network.remote;

public interface RemoteCallback {


    void onSuccess(int statusCode, String result);

    void onFailure(Integer statusCode, Throwable exception);

    void onNoNetwork();
}
