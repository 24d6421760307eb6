package ir.tapsell.sdk.network.remotemodels.submodels;

import java.io.Serializable;

public class S2SVerificationModel implements Serializable {
}
