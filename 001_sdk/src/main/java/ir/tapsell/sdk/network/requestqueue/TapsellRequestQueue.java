/*
 * Keeps a file-backed queue of CachedRequestItem requests and replays them in the background until
 * each one is sent or dropped. getInstance builds one shared instance, which loads the saved list
 * from a private file and starts sending. addRequest appends an item, rewrites the file and starts
 * the sender again. The list, the file and their lock are static, and each change to the list is
 * followed by saveRequests. A sender thread hands one request at a time to a single-thread
 * executor, always the last item in the list, and sleeps a minute after any attempt that did not
 * succeed.
 */
package ir.tapsell.sdk.network.requestqueue;

import android.content.Context;

import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.network.remote.RemoteFunction;
import ir.tapsell.sdk.network.remote.RemoteResultItem;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.networkcacheutils.ItemCacher;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class TapsellRequestQueue {

    private static TapsellRequestQueue instance = null;
    private static final Semaphore instantiation_lock = new Semaphore(1);

    /**
     * Null until loadData runs. Items are read from the tail and failed ones are moved to index 0,
     * so the tail always holds the next request to try.
     */
    private static List<CachedRequestItem> requests;
    private static File saveFile = null;
    /**
     * Guards compound steps on requests, such as read-then-remove and remove-then-insert, and also
     * the isSendingRequests flag.
     */
    private static final Object requestsLock = new Object();

    /**
     * Creates the instance with a double check under a one-permit semaphore. The first call loads
     * the saved queue and starts sending; later calls return the same object.
     */
    public static TapsellRequestQueue getInstance(Context context) {
        if (instance == null) {
            try {
                instantiation_lock.acquireUninterruptibly();
            } catch (Throwable e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }
            if (instance == null) {
                instance = new TapsellRequestQueue(context);
            }
            instantiation_lock.release();
        }
        return instance;
    }

    /**
     * Loads the saved requests first, so the sender starts with everything that was queued before
     * the process ended.
     */
    private TapsellRequestQueue(Context context) {
        loadData(context);
        sendRequests(context);
    }

    private static File getStoredRequestsFile(Context context) {
        // getDir with MODE_PRIVATE gives a directory private to the app; the mkdirs call covers
        // the case where it does not exist yet.
        File dir = context.getDir("Requests", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "QueuedRequests.sr");
    }

    /**
     * Replaces requests with a new synchronized list filled from the file. Any item held only in
     * the old in-memory list is not carried over.
     */
    public synchronized void loadData(Context context) {
        if (saveFile == null) {
            saveFile = getStoredRequestsFile(context);
        }
        if (saveFile.getParentFile() != null && !saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdirs();
        }
        CachedRequestItem[] tmpResults = null;
        try {
            // If reading fails, tmpResults stays null and the queue starts empty instead of the
            // error propagating.
            tmpResults = ItemCacher.getItemsFromFile(context, saveFile, CachedRequestItem[].class);
        } catch (Throwable e) {
        }
        // The list is wrapped as synchronized. Compound steps such as read-then-remove still lock
        // requestsLock around themselves.
        requests = Collections.synchronizedList(new ArrayList<>());
        if (tmpResults != null) {
            for (int i = 0; i < tmpResults.length; i++) {
                requests.add(tmpResults[i]);
            }
        }
    }


    /**
     * When req or context is null, nothing is appended or saved, but sendRequests still runs so
     * any pending queue resumes.
     */
    public void addRequest(Context context, CachedRequestItem req) {
        try {
            if (req != null && context != null) {
                synchronized (requestsLock) {
                    // Loads the queue lazily if it was never loaded. If loading throws, it falls
                    // back to an empty list so the append below still has a list to go into.
                    if (requests == null) {
                        try {
                            loadData(context);
                        } catch (Throwable t) {
                            requests = Collections.synchronizedList(new ArrayList<>());
                            ExceptionUtils.sendStackTraceToLog(t);
                        }
                    }
                }
                synchronized (requestsLock) {
                    requests.add(req);
                }
                try {
                    // Saving right after the append keeps the file in step with the list, so a
                    // queued request survives a restart.
                    saveRequests(context);
                } catch (Throwable t) {
                    ExceptionUtils.sendStackTraceToLog(t);
                }
            }
        } catch (Throwable tte) {
            ExceptionUtils.sendStackTraceToLog(tte);
        }
        sendRequests(context);
    }

    /**
     * Writes the whole list, or deletes the file when the list is empty so the next loadData finds
     * nothing. It holds both the instance lock and requestsLock.
     */
    private synchronized void saveRequests(final Context context) throws Throwable {
        if (saveFile == null) {
            saveFile = getStoredRequestsFile(context);
        }
        synchronized (requestsLock) {
            if (requests == null) {
                requests = Collections.synchronizedList(new ArrayList<>());
            }
            if (requests.size() == 0) {
                saveFile.delete();
            } else {
                ItemCacher.saveItemsToFile(context, saveFile, requests);
            }
        }
    }

    /**
     * True while a sender thread is looping. It is tested and set under requestsLock, so a second
     * sendRequests call returns at once instead of starting a second loop.
     */
    private boolean isSendingRequests = false;
    /**
     * A single worker means at most one request is in flight at a time.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();

    private void sendRequests(final Context context) {
        if (requests == null) {
            loadData(context);
        }
        synchronized (requestsLock) {
            if (isSendingRequests) {
                return;
            } else {
                isSendingRequests = true;
            }
        }
        // The outer thread blocks on each Future before submitting the next task, so the executor
        // never has more than one task from this loop waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (requests.size() > 0) {
                    try {
                        Future<Boolean> future = threadPool.submit(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                try {
                                    if (requests != null) {
                                        if (requests.size() > 0) {
                                            CachedRequestItem item = null;
                                            synchronized (requestsLock) {
                                                if (requests != null && requests.size() > 0) {
                                                    // Reads the tail item without removing it. It is
                                                    // removed only once its outcome is known, so an
                                                    // exception during the call leaves it queued in both
                                                    // memory and the file.
                                                    item = requests.get(requests.size() - 1);
                                                }
                                            }
                                            if (item != null) {
                                                RemoteResultItem result = WebServices.callCachedRequest(context, item);
                                                // On a 401 response, fetches a new token on this
                                                // worker thread and retries the same item once.
                                                if (result != null && result.getStatusCode() != null && result.getStatusCode() == RemoteFunction.HTTP_UNAUTHORIZED) {
                                                    RemoteFunction.getInstance().getTokenOnThisThread(context);
                                                    result = WebServices.callCachedRequest(context, item);
                                                }
                                                // A true return tells the loop to move on without
                                                // the one-minute wait.
                                                if (result != null && (result.isSuccessful() //OK
                                                        || (result.getStatusCode() != null && (result.getStatusCode() == 500 || result.getStatusCode() == -1)))) { // Server error: drop the request
                                                    synchronized (requestsLock) {
                                                        requests.remove(item);
                                                    }
                                                    try {
                                                        saveRequests(context);
                                                    } catch (Throwable te) {
                                                        ExceptionUtils.sendStackTraceToLog(te);
                                                    }
                                                    return true;
                                                } else if (result != null && result.getError() != null && result.getError() instanceof MalformedURLException) {  // An error on the request itself
                                                    synchronized (requestsLock) {
                                                        requests.remove(item);
                                                    }
                                                } else {                                                                    // Any other failure: move to the front and retry later
                                                    // Because the tail is taken next, moving the item to
                                                    // index 0 lets the rest go first. For example, if C
                                                    // fails in [A, B, C], the list becomes [C, A, B] and
                                                    // B is tried next.
                                                    synchronized (requestsLock) {
                                                        requests.remove(item);
                                                        requests.add(0, item);
                                                    }
                                                }
                                                try {
                                                    saveRequests(context);
                                                } catch (Throwable te) {
                                                    ExceptionUtils.sendStackTraceToLog(te);
                                                }
                                            }
                                            return false;
                                        }
                                    }
                                } catch (Throwable te) {
                                    ExceptionUtils.sendStackTraceToLog(te);
                                    return false;
                                }
                                // Reached when the list is null or empty. Returning true skips the
                                // sleep, and the while test then ends the loop.
                                return true;
                            }
                        });
                        // future.get blocks until the task finishes. A false result from any
                        // failed or dropped attempt sleeps 60 × 1000 = 60 000 ms before the next
                        // try.
                        if (!future.get()) {
                            // Unsuccessful request, wait before retrying.
                            try {
                                Thread.sleep(60 * 1000);
                            } catch (Throwable ee) {
                                ExceptionUtils.sendStackTraceToLog(ee);
                            }
                        }
                    } catch (Throwable e) {
                        ExceptionUtils.sendStackTraceToLog(e);
                    }
                }
                // Cleared only after the list is empty, so the next addRequest can start a fresh
                // loop; a request added while this loop was ending starts one here.
                synchronized (requestsLock) {
                    isSendingRequests = false;
                }
                if (requests.size() > 0)
                    sendRequests(context);
            }
        }).start();
    }
}
