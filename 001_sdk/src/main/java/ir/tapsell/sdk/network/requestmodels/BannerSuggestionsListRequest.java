/*
 * Banner list request that always reports a null cache type.
 */
package ir.tapsell.sdk.network.requestmodels;

public class BannerSuggestionsListRequest extends BaseSuggestionsListRequest {
    @Override
    public Integer calculateCacheType() {
        return null;
    }
}
