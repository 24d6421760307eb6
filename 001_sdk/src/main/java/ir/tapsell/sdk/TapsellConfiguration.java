/*
 * A plain settings holder: each setter stores its value unchanged and the matching getter returns
 * it, with no range checks or side effects.
 */
package ir.tapsell.sdk;

/**
 * Settings applied by TapsellPlatformController.initialize: debug mode, permission handler mode,
 * app user id and the bandwidth limit (bits per second, or a percentage).
 */
public class TapsellConfiguration implements NoProguard {
    private boolean debugMode = false;
    /**
     * Starts at 0, and the setter accepts any int.
     */
    private int permissionHandlerMode = 0;
    /**
     * Null until setAppUserId is called.
     */
    private String appUserId;
    /**
     * Both bandwidth fields start at -1 and keep that value until their setter runs; nothing here
     * links the two or stops both from being set.
     */
    private int maxAllowedBandwidthUsage = -1;
    private int maxAllowedBandwidthUsagePercentage = -1;

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public int getPermissionHandlerMode() {
        return permissionHandlerMode;
    }

    public void setPermissionHandlerMode(int permissionHandlerMode) {
        this.permissionHandlerMode = permissionHandlerMode;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public int getMaxAllowedBandwidthUsage() {
        return maxAllowedBandwidthUsage;
    }

    public void setMaxAllowedBandwidthUsage(int maxAllowedBandwidthUsage) {
        this.maxAllowedBandwidthUsage = maxAllowedBandwidthUsage;
    }

    public int getMaxAllowedBandwidthUsagePercentage() {
        return maxAllowedBandwidthUsagePercentage;
    }

    public void setMaxAllowedBandwidthUsagePercentage(int maxAllowedBandwidthUsagePercentage) {
        this.maxAllowedBandwidthUsagePercentage = maxAllowedBandwidthUsagePercentage;
    }
}
