/*
 * Callbacks PermissionBus invokes when a request is granted, denied or invalid.
 */
package ir.tapsell.sdk.core;

public interface PermissionListener {
    void onPermissionsGranted();

    void onPermissionsDenied();

    void onInvalidPermissions();
}
