/*
 * Keeps, per request code, the listeners waiting on one permission request and passes the outcome
 * on to them. PermissionHelper subscribes listeners before it shows a PermissionDialog. The dialog
 * later calls one notify method, which invokes every listener for that code and then drops the
 * entry, so the next request with the same code starts fresh. The single shared instance is
 * created lazily under a semaphore.
 */
package ir.tapsell.sdk.core;

import ir.tapsell.sdk.logger.ExceptionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class PermissionBus {
    private static PermissionBus instance = null;

    public static PermissionBus getInstance() {
        // Checked again after taking the lock, so two threads racing here create only one
        // instance.
        if (instance == null) {
            //set lock
            try {
                instantiation_lock.acquireUninterruptibly();
            } catch (Throwable e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }
            //check if initialized while waiting
            if (instance == null) {
                instance = new PermissionBus();
            }
            instantiation_lock.release();
        }
        return instance;
    }

    private final static Semaphore instantiation_lock = new Semaphore(1);
    private final Map<Integer, List<PermissionListener>> subscribers = Collections.synchronizedMap(new HashMap<Integer, List<PermissionListener>>());


    /**
     * True only when a non-empty list is stored under the code; PermissionHelper uses this to
     * choose between opening a new dialog and joining a pending one.
     */
    public boolean isRequestingPermissions(Integer requestCode) {
        return subscribers != null && subscribers.containsKey(requestCode) && subscribers.get(requestCode) != null && subscribers.get(requestCode).size() > 0;
    }

    /**
     * Synchronized so that two first subscribers for the same code cannot each create a list and
     * lose one listener.
     */
    public synchronized void subscribe(Integer requestCode, PermissionListener listener) {
        if (subscribers.containsKey(requestCode)) {
            List<PermissionListener> values = subscribers.get(requestCode);
            values.add(listener);
            subscribers.put(requestCode, values);
        } else {
            List<PermissionListener> values = Collections.synchronizedList(new ArrayList<PermissionListener>());
            values.add(listener);
            subscribers.put(requestCode, values);
        }
    }


    public void notifyOnPermissionsGranted(Integer code) {
        if (subscribers.containsKey(code)) {
            if (subscribers.get(code)!=null) {
                // Listeners are called in the order they subscribed.
                for (int i = 0; i < subscribers.get(code).size(); i++) {
                    subscribers.get(code).get(i).onPermissionsGranted();
                }
            }
        }
        // Removed even when no entry existed, so a later request with this code is treated as new.
        subscribers.remove(code);
    }

    public void notifyOnPermissionsDenied(Integer code) {
        if (subscribers.containsKey(code)) {
            if (subscribers.get(code)!=null) {
                for (int i = 0; i < subscribers.get(code).size(); i++) {
                    subscribers.get(code).get(i).onPermissionsDenied();
                }
            }
        }
        subscribers.remove(code);
    }

    public void notifyOnInvalidPermissions(Integer code) {
        if (subscribers.containsKey(code)) {
            if (subscribers.get(code)!=null) {
                for (int i = 0; i < subscribers.get(code).size(); i++) {
                    subscribers.get(code).get(i).onInvalidPermissions();
                }
            }
        }
        subscribers.remove(code);
    }

}
