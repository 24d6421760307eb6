package ir.tapsell.sdk.network.remotemodels.submodels;

public class NativeBannerCreative extends NativeBaseCreativeModel {
}
