/*
 * Holds canned RemoteResultItem answers keyed by the exact URL string; enqueueSimpleRequest checks
 * them before any network call. The single instance is created lazily under a one-permit
 * semaphore, and the map is synchronized so mocks can be added and read from different threads.
 */
package ir.tapsell.sdk.network.remote;

import ir.tapsell.sdk.logger.ExceptionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class RemoteMocker {
    private final Map<String,RemoteResultItem> mockedUrls;

    private static RemoteMocker instance;

    public static RemoteMocker getInstance()
    {
        if (instance == null) {
            try {
                instantiation_lock.acquireUninterruptibly();
            } catch (Throwable e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }
            if (instance == null)
                instance = new RemoteMocker();
            instantiation_lock.release();
        }
        return instance;
    }

    private static final Semaphore instantiation_lock = new Semaphore(1);

    private RemoteMocker() {

        mockedUrls = Collections.synchronizedMap(new HashMap<String, RemoteResultItem>());
    }

    public void mockURL(String url,RemoteResultItem response)
    {
        // Replaces any earlier mock for the same url. Mapping a url to null makes isUrlMocked
        // return true while getMockedResult returns null, so requests to that url still go to the
        // network.
        mockedUrls.put(url,response);
    }
    public boolean isUrlMocked(String url)
    {
        return mockedUrls.containsKey(url);
    }
    public RemoteResultItem getMockedResult(String url)
    {
        return mockedUrls.get(url);
    }



}
