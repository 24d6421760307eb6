package ir.tapsell.sdk.networkcacheutils;

import java.util.HashSet;
import java.util.Set;

/**
 * One lock per key: acquire waits while another holder has the key. Releasing a key that is not
 * held does nothing.
 */
public class ActivityBlocker {
    private final Set<String> held = new HashSet<>();

    public synchronized void acquire(String key) throws InterruptedException {
        while (held.contains(key))
            wait();
        held.add(key);
    }

    public synchronized void release(String key) {
        if (held.remove(key))
            notifyAll();
    }

    public synchronized boolean isBlocked(String key) {
        return held.contains(key);
    }
}
