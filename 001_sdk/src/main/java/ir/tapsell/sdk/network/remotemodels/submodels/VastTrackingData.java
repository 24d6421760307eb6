package ir.tapsell.sdk.network.remotemodels.submodels;

import java.io.Serializable;

public class VastTrackingData implements Serializable {
}
