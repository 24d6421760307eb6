package ir.tapsell.sdk.streamCacher.headers;

import java.util.Map;

/**
 * Interface for creating custom headers when doing source requests
 *
 */
public interface HeaderInjector {

    /**
     * Creating headers which should be attached to request.
     *
     * @param url HTTP url to add headers
     * @return map of headers
     */
    Map<String, String> addHeaders(String url);
}
