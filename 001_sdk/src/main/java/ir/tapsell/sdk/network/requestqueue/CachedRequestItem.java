/*
 * Holds one queued HTTP request as a plain mutable bean: its URL, form inputs, a JSON body object,
 * the request mode, whether custom headers are added, and which kind of callback it carries. The
 * request queue saves arrays of these to a file through ItemCacher and reads them back. Because of
 * that, every field is a plain property with a getter and a setter.
 */
package ir.tapsell.sdk.network.requestqueue;

import ir.tapsell.sdk.network.remote.RemoteFunction;

import java.util.Map;

public class CachedRequestItem {

    /**
     * Allowed values for callbackType. An item whose type is never set keeps CALLBACK_NONE.
     */
    public static final int CALLBACK_NONE = 0;
    public static final int CALLBACK_REWARD_RESPONSE = 1;
    public static final int CALLBACK_REWARD_RESPONSE_NO_FINAL_STATE = 2;

    private String url;
    private Map<String, String> inputs;
    private Object jsonParams;

    private RemoteFunction.RequestMode requestMode;
    /**
     * Defaults to true, so an item built without calling setIncludeCustomHeaders includes the
     * custom headers.
     */
    private boolean includeCustomHeaders = true;

    private int callbackType = CALLBACK_NONE;
    /**
     * The setter and getter share the caller's array rather than a copy, so changing that array
     * later also changes the queued item.
     */
    private String[] callbackDoneSuggestionIds;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getInputs() {
        return inputs;
    }

    public void setInputs(Map<String, String> inputs) {
        this.inputs = inputs;
    }

    public Object getJsonParams() {
        return jsonParams;
    }

    public void setJsonParams(Object jsonParams) {
        this.jsonParams = jsonParams;
    }

    public RemoteFunction.RequestMode getRequestMode() {
        return requestMode;
    }

    public void setRequestMode(RemoteFunction.RequestMode requestMode) {
        this.requestMode = requestMode;
    }

    public int getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(int callbackType) {
        this.callbackType = callbackType;
    }

    public String[] getCallbackDoneSuggestionIds() {
        return callbackDoneSuggestionIds;
    }

    public void setCallbackDoneSuggestionIds(String[] callbackDoneSuggestionIds) {
        this.callbackDoneSuggestionIds = callbackDoneSuggestionIds;
    }

    public boolean shouldIncludeCustomHeaders() {
        return includeCustomHeaders;
    }

    public void setIncludeCustomHeaders(boolean includeCustomHeaders) {
        this.includeCustomHeaders = includeCustomHeaders;
    }
}
