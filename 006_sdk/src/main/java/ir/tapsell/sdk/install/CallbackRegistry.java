/*
 * Holds one PermissionListener per request code in a synchronized map behind a lazily created
 * shared instance. register stores or replaces the listener. Each notify method looks up the code
 * and calls one listener method, or does nothing when the code is unknown.
 */
package ir.tapsell.sdk.install;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import ir.tapsell.sdk.core.PermissionListener;
import ir.tapsell.sdk.logger.ExceptionUtils;

/**
 * Maps permission request codes to the callback that should hear the outcome, so the dialog
 * fragment can report results by code alone.
 */
public class CallbackRegistry {

    private static CallbackRegistry instance = null;
    private static final Semaphore instanceLock = new Semaphore(1);

    private final Map<Integer, PermissionListener> callbacks;

    public CallbackRegistry() {
        this.callbacks = Collections.synchronizedMap(new HashMap<Integer, PermissionListener>());
    }

    /**
     * Double-checked creation under a single-permit semaphore; once instance is set, calls return
     * it without locking.
     */
    public static CallbackRegistry getInstance() {
        if (instance == null) {
            try { instanceLock.acquire(); } catch (Throwable th) {ExceptionUtils.sendStackTraceToLog(th);}
            if (instance == null) {
                instance = new CallbackRegistry();
            }
            instanceLock.release();
        }
        return instance;
    }

    /**
     * A later register with the same code replaces the earlier callback. No method here removes
     * entries.
     */
    public void register(Integer requestCode, PermissionListener callback) {
        callbacks.put(requestCode, callback);
    }

    public void notifyGranted(Integer requestCode) {
        if (callbacks.containsKey(requestCode)) {
            callbacks.get(requestCode).onPermissionsGranted();
        }
    }

    public void notifyDenied(Integer requestCode) {
        if (callbacks.containsKey(requestCode)) {
            callbacks.get(requestCode).onPermissionsDenied();
        }
    }

    /**
     * Dismissal is delivered as onInvalidPermissions; PermissionDialogFragment sends it when it
     * has no permission list to ask for.
     */
    public void notifyDismissed(Integer requestCode) {
        if (callbacks.containsKey(requestCode)) {
            callbacks.get(requestCode).onInvalidPermissions();
        }
    }

}
