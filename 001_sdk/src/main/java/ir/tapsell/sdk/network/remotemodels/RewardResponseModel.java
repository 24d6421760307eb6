package ir.tapsell.sdk.network.remotemodels;

/**
 * The answer to a queued reward request. The client only logs failures, so it reads no field.
 */
public class RewardResponseModel {
}
