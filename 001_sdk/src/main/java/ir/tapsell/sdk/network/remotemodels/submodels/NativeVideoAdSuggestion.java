/*
 * Native video ad suggestion; it counts as an app installation only when its creative exists and
 * carries a non-null rate.
 */
package ir.tapsell.sdk.network.remotemodels.submodels;

public class NativeVideoAdSuggestion extends BaseAdSuggestion<NativeVideoCreativeModel> {

    public boolean isAppInstallation() {
        return getCreative() != null && getCreative().getRate() != null;
    }

}
