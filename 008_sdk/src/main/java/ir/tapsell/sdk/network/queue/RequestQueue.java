/*
 * Keeps a file-backed list of outgoing requests and sends them one at a time in the background.
 * enqueue adds a request and rewrites an app-private file after each change, and that file is read
 * back when the shared instance is first built. startWorker runs a drain thread that hands each
 * send attempt to a single-thread executor and waits for it, so only one request is in flight at
 * once. The list is static and guarded by listLock, while the instance monitor guards the draining
 * flag and file writes.
 */
package ir.tapsell.sdk.network.queue;

import android.content.Context;

import ir.tapsell.sdk.logger.ErrorLogger;
import ir.tapsell.sdk.logger.MessageLogger;
import ir.tapsell.sdk.storage.ObjectFileStore;
import ir.tapsell.sdk.network.remote.RemoteFunction;
import ir.tapsell.sdk.network.remote.Response;
import ir.tapsell.sdk.network.remote.RemoteApi;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class RequestQueue {


    /**
     * Lets only one caller build the instance after the outer null check finds none.
     */
    private static final Semaphore initLock = new Semaphore(1);
    /**
     * Held around compound steps on the list, such as a size check followed by get, since the
     * synchronized list makes only single calls atomic.
     */
    private static final Object listLock = new Object();

    private static RequestQueue instance = null;
    private static List<PendingRequest> queue;
    private static File queueFile = null;
    /**
     * True while a drain thread is running; it is read and set only under the instance monitor, so
     * startWorker never starts a second one.
     */
    private boolean draining = false;
    /**
     * A single thread, so attempts submitted by the drain loop run strictly one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Restores requests left from an earlier run, then begins draining them right away.
     */
    private RequestQueue(Context context) {
        loadQueue(context);
        startWorker(context);
    }

    public static RequestQueue getInstance(Context context) {
        if (instance == null) {
            try {
                initLock.acquire();
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            }
            // Checked again under the lock because another caller may have built the instance
            // while this one waited.
            if (instance == null) {
                instance = new RequestQueue(context);
            }
            initLock.release();
        }
        return instance;
    }

    private static File getQueueFile(Context context) {
        // A directory private to the app, so the list survives restarts but is not shared.
        File dir = context.getDir("Requests", Context.MODE_PRIVATE);
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, "QueuedRequests.sr");
    }

    /**
     * Replaces the whole in-memory list with the file's contents, so anything added but not yet
     * saved is dropped.
     */
    public synchronized void loadQueue(Context context) {
        if (queueFile == null) queueFile = getQueueFile(context);
        if (queueFile.getParentFile() != null && !queueFile.getParentFile().exists()) {
            queueFile.getParentFile().mkdirs();
        }

        PendingRequest[] queuedRequests = null;
        try {
            queuedRequests = ObjectFileStore.read(context, queueFile, PendingRequest[].class);
        } catch (Throwable e) {
            // An unreadable or missing file only logs a message, and the queue starts empty.
            MessageLogger.log(e.getMessage());
        }
        queue = Collections.synchronizedList(new ArrayList<>());
        if (queuedRequests != null) {
            Collections.addAll(queue, queuedRequests);
        }
    }

    public void enqueue(Context context, PendingRequest pendingRequest) {
        try {
            // A null request or context adds nothing, but the worker is still asked to start
            // below.
            if (pendingRequest != null && context != null) {
                synchronized (listLock) {
                    if (queue == null) {
                        try {
                            loadQueue(context);
                        } catch (Throwable e) {
                            queue = Collections.synchronizedList(new ArrayList<>());
                            ErrorLogger.log(e);
                        }
                    }
                }
                synchronized (listLock) {
                    queue.add(pendingRequest);
                }

                try {
                    saveQueue(context);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        // Called on every enqueue so a queue whose drain thread has ended starts draining again.
        startWorker(context);
    }

    private synchronized void saveQueue(Context context) throws Throwable {
        if (queueFile == null) queueFile = getQueueFile(context);
        synchronized (listLock) {
            if (queue == null) {
                queue = Collections.synchronizedList(new ArrayList<>());
            }
            // An empty list deletes the file rather than writing an empty array, so the next load
            // finds no file.
            if (queue.size() == 0) {
                queueFile.delete();
            } else {
                ObjectFileStore.write(context, queueFile, queue);
            }
        }
    }


    private synchronized void startWorker(final Context context) {
        if (queue == null) loadQueue(context);
        if (draining) {
            return;
        }
        draining = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker ends once the list is empty. A later enqueue calls startWorker to
                // begin draining again; one that came while the worker was ending is drained by
                // the check after draining is cleared.
                while (queue.size() > 0) {
                    try {
                        // get() blocks the drain thread until this attempt ends; true means go on
                        // at once, false means wait before the next try.
                        boolean success = executor.submit(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                try {
                                    if (queue == null || queue.size() <= 0) {
                                        return true;
                                    }
                                    PendingRequest request = null;
                                    synchronized (listLock) {
                                        if (queue != null && queue.size() > 0) {
                                            // The newest request is sent first; for [A, B, C], C
                                            // is tried first.
                                            request = queue.get(queue.size() - 1); //LIFO, not FIFO!
                                        }
                                    }

                                    if (request != null) {
                                        Response response = RemoteApi.request(context, request);
                                        // On 401 the session is reauthorized and the same request
                                        // is retried just once.
                                        if (response != null && response.getStatusCode() != null && response.getStatusCode() == 401) {
                                            RemoteFunction.getInstance().reauthorize(context);
                                            response = RemoteApi.request(context, request);
                                        }

                                        // Status 500 and -1 are treated like success: the request
                                        // is dropped and never retried.
                                        if (response != null && (response.isSuccessful() || (response.getStatusCode() != null && (response.getStatusCode() == 500 || response.getStatusCode() == -1)))) {
                                            synchronized (listLock) {
                                                queue.remove(request);
                                            }
                                            try {
                                                saveQueue(context);
                                            } catch (Throwable e) {
                                                ErrorLogger.log(e);
                                            }
                                            return true;
                                        } else if (response != null && response.getError() != null && response.getError() instanceof MalformedURLException) {
                                            synchronized (listLock) {
                                                queue.remove(request); // remove malformed urls
                                            }
                                        } else {
                                            // Moving a failed request to the front sends it to the
                                            // back of the line. With [A, B, C], a failed C gives
                                            // [C, A, B], so B is tried next.
                                            synchronized (listLock) {
                                                queue.remove(request);
                                                queue.add(0, request);//keep pending - unsuccessful requests
                                            }
                                        }
                                        try {
                                            saveQueue(context);
                                        } catch (Throwable e) {
                                            ErrorLogger.log(e);
                                        }
                                    }
                                    return false;
                                } catch (Throwable e) {
                                    ErrorLogger.log(e);
                                    return false;
                                }
                            }
                        }).get();
                        // Any failure, including a thrown error inside the attempt, pauses the
                        // loop for 60 seconds before the next request.
                        if (!success) {
                            try {
                                Thread.sleep(60000L);
                            } catch (Throwable e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(e);
                    }
                }
                // Cleared under the same monitor that startWorker uses, so a concurrent enqueue
                // either sees the flag still set or is free to start a fresh thread.
                synchronized (RequestQueue.this) {
                    draining = false;
                }
                // Catches a request added after the loop saw an empty list but before the flag was
                // cleared.
                if (queue.size() > 0) startWorker(context);
            }
        });
        thread.start();

    }
}
