/*
 * Downloads a URL into a cache directory under a caller-given key and hands back the stored file,
 * either by blocking the caller or through a FileDownloadListener. Every public fetch method goes
 * through getStoredFile. It holds a per-URL ActivityBlocker entry from before the cache check
 * until the outcome is known. It serves an existing file unless a recache is asked for while the
 * network is up, and otherwise submits a download task to a shared pool of four threads. The task
 * writes to a "Temp"-prefixed file, feeds BandwidthSampler and sleeps to cap its speed per
 * DownloadConfig, then renames the file into place and trims the directory through CacheManager.
 * cancelAllTasks shuts the pool down, fails downloads that never started and installs a fresh
 * pool.
 */
package ir.tapsell.sdk.networkcacheutils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.network.remote.RemoteFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

/**
 * Process-wide singleton, so every caller shares one pool and one blocker.
 */
public class InternetCacher {
    private static InternetCacher instance = null;
    private static final Semaphore instantiation_lock = new Semaphore(1);
    private InternetCacher()
    {
    }
    /**
     * Checks instance outside the semaphore so later calls skip locking, then again inside it so
     * two threads racing past the first check still create only one instance.
     */
    public static InternetCacher getInstance()
    {
        if (instance == null) {
            try {
                instantiation_lock.acquireUninterruptibly();
            } catch (Throwable e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }
            if (instance == null)
                instance = new InternetCacher();
            instantiation_lock.release();
        }
        return instance;
    }
    /**
     * Acquired per URL in getStoredFile before the cache check and released on each path after it,
     * some inside the download task, so isDownloadBeingPerformedForURL reports true for that whole
     * span.
     */
    private ActivityBlocker downloadBlocker = new ActivityBlocker();
    /**
     * Extra submissions wait in this pool's queue until a thread frees up; cancelAllTasks replaces
     * the pool with a new one of the same size.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(4); //only maximum of 4 threads will work at the moment!!!
    /**
     * Each getStoredFile call with a listener gets exactly one of these callbacks: on the caller's
     * thread for early outcomes, on a pool thread (or the thread calling cancelAllTasks) for
     * download outcomes.
     */
    public interface FileDownloadListener{
        void onFileDownloaded(String url, File file);
        void onNoNetwork(String url);
        void onDownloadFailed(String url);
    }

    /**
     * Returns at once only when listener is non-null; with a null listener getStoredFile blocks on
     * the download just as getFile does.
     */
    public void getFileAsync(final Context context, final String url, FileCache.CacheOptions options, final String key, final FileDownloadListener listener){
        File cacheDir = options.getDirectory();
        int cacheMaxCount = options.getMaxCount();
        getStoredFile(context, url, key, cacheDir, false, cacheMaxCount, listener);
    }
    /**
     * Blocks until the download task ends and returns null on bad arguments, no network or three
     * failed attempts; an existing file is returned without any network use.
     */
    public File getFile(final Context context, final String url, FileCache.CacheOptions options, final String key) {
        File cacheDir = options.getDirectory();
        int cacheMaxCount = options.getMaxCount();
        return getStoredFile(context, url, key, cacheDir, false, cacheMaxCount, null);
    }

    /**
     * Downloads again even when a file exists under key, but serves the old file when offline; the
     * return value is that old file in that case and null otherwise, with the real outcome
     * delivered to listener.
     */
    public File reCacheAndGetFile(final Context context, final String url, FileCache.CacheOptions options, final String key, final FileDownloadListener listener) throws InterruptedException, ExecutionException{
        File cacheDir = options.getDirectory();
        int cacheMaxCount = options.getMaxCount();
        return getStoredFile(context, url, key, cacheDir, true, cacheMaxCount, listener);
    }

    /**
     * Blocking recache: the new download replaces the old file only by the final rename, so a
     * failed recache leaves the earlier copy in place.
     */
    public File reCacheAndGetFile(final Context context, final String url, FileCache.CacheOptions options, final String key) throws InterruptedException, ExecutionException{
        File cacheDir = options.getDirectory();
        int cacheMaxCount = options.getMaxCount();
        return getStoredFile(context, url, key, cacheDir, true, cacheMaxCount, null);
    }

    /**
     * Null when the file is absent or context or key is null; the path is built from the same
     * directory and key that getStoredFile writes to.
     */
    public static String getFileAbsolutePath(Context context, FileCache.CacheOptions options, String key){
        String fileAbsolutePath = null;
        if(fileExists(context, options, key)){
            File cacheDir = options.getDirectory();
            File file = new File(cacheDir, key);
            fileAbsolutePath = file.getAbsolutePath();
        }
        return fileAbsolutePath;
    }

    /**
     * context is only checked for null here, not otherwise used.
     */
    public static boolean fileExists(Context context, FileCache.CacheOptions options, String key){
        if(context == null || key == null) return false;
        File cacheDir = options.getDirectory();
        File file = new File(cacheDir, key);
        return file.exists();
    }

    /**
     * listFiles gives null when the directory is missing or unreadable. Only top-level entries are
     * deleted, and non-empty subdirectories remain since File.delete removes only empty ones.
     */
    public static void clearCacheDirectory(FileCache.CacheOptions options){
        if(options == null)
            return;
        File cacheDir = options.getDirectory();
        File[] files = cacheDir.listFiles();
        if(files == null)
            return;
        for(File file : files) {
            file.delete();
        }
    }
    /**
     * True from the acquire in getStoredFile until its matching release, which for downloads
     * happens on the pool thread after the rename or final failure.
     */
    public boolean isDownloadBeingPerformedForURL(String url){
        return downloadBlocker.isBlocked(url);
    }

    /**
     * Result comes back through the return value when loadListener is null, and through the
     * listener when it is not.
     */
    private File getStoredFile(final Context context, final String url, final String key, final File cacheDir, final boolean reCache, final int cacheMaxCount, final FileDownloadListener loadListener){
        // Bad arguments fail before the blocker is taken, so nothing needs releasing.
        if(context == null || url == null || key == null || cacheDir == null) {
            if(loadListener != null)
                loadListener.onDownloadFailed(url);
            return null;
        }
        try {
            // An interrupt while waiting is logged and the call carries on.
            this.downloadBlocker.acquire(url);
        } catch (InterruptedException e) {
            ExceptionUtils.sendStackTraceToLog(e);
        }
        // mkdirs also creates missing parents, so the temp file below can be opened in a fresh
        // directory.
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        final File file = new File(cacheDir, key);
        // reCache=false returns an existing file without touching the network; reCache=true
        // returns it only when offline.
        if(file.exists() && (!reCache || !RemoteFunction.getInstance().isNetworkAvailable(context))){
            this.downloadBlocker.release(url);
            if(loadListener != null)
                loadListener.onFileDownloaded(url, file);
            return file;
        }
        // Reached with no stored file, or on a recache that already found the network up.
        if(!RemoteFunction.getInstance().isNetworkAvailable(context)){
            this.downloadBlocker.release(url);
            if(loadListener != null)
                loadListener.onNoNetwork(url);
            return null;
        }
        // A separate name keeps a partial download from ever appearing under key; a temp file left
        // by an earlier call is removed first.
        final File tempFile = new File(cacheDir, "Temp" + key);
        if(tempFile.isFile()){
            tempFile.delete();
        }
        // Captured so each task checks the pool it was submitted to, which stays shut down even
        // after cancelAllTasks swaps in a new one.
        final ExecutorService pool = this.threadPool;
        Future<File> futureFile =  pool.submit(new Callable<File>() {
            public File call() throws Exception {

                InputStream ins = null;
                FileOutputStream fos = null;
                // Up to three attempts. Each failure deletes the temp file and closes both streams
                // before the next try. None is made once cancelAllTasks has shut the pool down.
                for(int retries = 0; retries < 3 && !pool.isShutdown(); retries++) {
                    try {

                        URL getUrl = new URL(url);
                        URLConnection urlConnection = getUrl.openConnection();
                        // Waits up to 240 s to connect and up to one hour for each read.
                        urlConnection.setConnectTimeout(240 * 1000);
                        urlConnection.setReadTimeout(60 * 60 * 1000);
                        urlConnection.setRequestProperty("connection","close");
                        urlConnection.connect();
                        int total = 0;
                        ins = urlConnection.getInputStream();

                        fos = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[2 *1024];
                        BandwidthSampler.getInstance().startMeasurement();
                        int measuredSize = 0;
                        // Two clocks: measurementStartElapsedTime spans bandwidth samples,
                        // delayStartTime spans throttle windows.
                        long measurementStartElapsedTime =  SystemClock.elapsedRealtime();
                        long delayStartTime = measurementStartElapsedTime;
                        // the next chunk is read ahead, so total already counts it before each check
                        int read = ins.read(buffer);
                        total += read;
                        long delay = 0;
                        while (read >= 0) {
                            // Set by shutdownNow in cancelAllTasks; the task closes both streams,
                            // frees the URL and reports failure without retrying.
                            if(Thread.currentThread().isInterrupted()){
                                if(ins != null){
                                    try { ins.close(); } catch (Throwable tt){ ExceptionUtils.sendStackTraceToLog(tt); }
                                    ins = null;
                                }
                                if(fos != null){
                                    try { fos.close(); } catch (Throwable tt){ ExceptionUtils.sendStackTraceToLog(tt); }
                                    fos = null;
                                }
                                downloadBlocker.release(url);
                                if(loadListener != null)
                                    loadListener.onDownloadFailed(url);
                                return null;
                            }
                            fos.write(buffer, 0, read);
                            read = ins.read(buffer);
                            total += read;
                            // Once more than 50 KB has arrived since the last sample, reports
                            // those bytes, the time taken and the sleep spent in that span, e.g.
                            // 52000 bytes over 400 ms including 150 ms of delay.
                            if(total - measuredSize > 50 * 1024) {
                                BandwidthSampler.getInstance().addSample(total - measuredSize,
                                        SystemClock.elapsedRealtime() - measurementStartElapsedTime, delay);
                                delay = 0;
                                measuredSize = total;
                                measurementStartElapsedTime =  SystemClock.elapsedRealtime();
                            }
                            long cur_t = SystemClock.elapsedRealtime();
                            long delta_t = (cur_t - delayStartTime);
                            // Throttling is decided once per window of more than 100 ms of elapsed
                            // time.
                            if (delta_t > 100) {
                                long maxSpeed = BandwidthSampler.getInstance().getMeasuredSpeed();
                                // No throttling until the sampler reports a positive speed.
                                if(maxSpeed > 0) {
                                    long validPercentage = -1;
                                    Pair<Integer, Long> dlConfig = DownloadConfig.getMaxAllowedSpeedTypeAndValue(context);
                                    if (dlConfig != null && dlConfig.first != null && dlConfig.first != DownloadConfig.TYPE_NONE) {
                                        if (dlConfig.first == DownloadConfig.TYPE_BANDWITH_PERCENTAGE) {
                                            //percentage
                                            validPercentage = dlConfig.second;
                                        } else if (dlConfig.first == DownloadConfig.TYPE_BYTES_PER_SECOND) {
                                            //absolute speed, converted to a percentage of the measured speed
                                            validPercentage = 100 * (dlConfig.second > maxSpeed ? maxSpeed : dlConfig.second) / maxSpeed;
                                        }
                                        // An unrecognised type leaves the value at -1, which this
                                        // clamp raises to the minimum.
                                        if (validPercentage < DownloadConfig.MIN_BANDWIDTH_PERCENTAGE)
                                            validPercentage = DownloadConfig.MIN_BANDWIDTH_PERCENTAGE;
                                        else if (validPercentage > DownloadConfig.MAX_BANDWIDTH_PERCENTAGE)
                                            validPercentage = DownloadConfig.MAX_BANDWIDTH_PERCENTAGE;
                                        // Sleeps so that active time is the given share: with a
                                        // 120 ms window and 25%, delayTime is 120 * 75 / 25 = 360
                                        // ms, so the download runs 120 ms out of every 480 ms.
                                        if (validPercentage < 100) {
                                            long delayTime = delta_t * (100 - validPercentage) / validPercentage;
                                            try {
                                                delay += delayTime;
                                                Thread.sleep(delayTime);
                                            } catch (Throwable te) {
                                                // Keeps cancelAllTasks' interrupt for the loop's check.
                                                Thread.currentThread().interrupt();
                                                ExceptionUtils.sendStackTraceToLog(te);
                                            }
                                        }
                                    }
                                }
                                delayStartTime = SystemClock.elapsedRealtime();
                            }
                        }
                        // Closing here, before the rename, makes sure every byte is on disk under
                        // the temp name first.
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Throwable t) { ExceptionUtils.sendStackTraceToLog(t); }
                        if(ins != null){
                            try { ins.close(); } catch (Throwable tt){ ExceptionUtils.sendStackTraceToLog(tt); }
                            ins = null;
                        }
                        // The rename replaces a file already stored under the key, as a recache
                        // asks. A failed rename throws into the catch, so it counts as a failed
                        // attempt and is retried.
                        if (tempFile.renameTo(file)) {
                            downloadBlocker.release(url);
                            if (loadListener != null) {
                                // With a listener the directory is trimmed here; the blocking path
                                // trims after get instead, so each successful download trims once.
                                if(cacheMaxCount != 0) CacheManager.cleanDir(cacheDir, cacheMaxCount);
                                loadListener.onFileDownloaded(url, file);
                            }
                            return file;
                        } else {
                            throw new RuntimeException("Cannot rename temp downloaded file to target file.");
                        }
                    } catch (Throwable t) {
                        // If an interrupt from cancelAllTasks makes a connect or read throw
                        // instead, it lands here too, and the loop condition then sees the pool
                        // shut down and stops retrying.
                        ExceptionUtils.sendStackTraceToLog(t);

                        try {
                            tempFile.delete();
                        } catch (Throwable del){ ExceptionUtils.sendStackTraceToLog(del); }
                        if (ins != null) {
                            try { ins.close(); } catch (Throwable tt) { ExceptionUtils.sendStackTraceToLog(tt); }
                            ins = null;
                        }
                        if (fos != null) {
                            try { fos.close(); } catch (Throwable tt) { ExceptionUtils.sendStackTraceToLog(tt); }
                            fos = null;
                        }
                        ExceptionUtils.sendStackTraceToLog(t);
                    }
                }
                // Reached after three failed attempts, or at once when the pool was already shut
                // down, which is how tasks run by cancelAllTasks fail.
                if(downloadBlocker != null)
                    downloadBlocker.release(url);
                if(loadListener != null)
                    loadListener.onDownloadFailed(url);
                return null;
            }

        });
        // Without a listener the caller waits here; with one, the task reports through it and this
        // call returns null.
        if(loadListener == null){
            File f = null;
            try {
                // An interrupt of the waiting thread is logged and null returned, while the task
                // itself keeps running.
                f = futureFile.get();
            } catch (InterruptedException | ExecutionException e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }
            if(f != null) {
                if (cacheMaxCount != 0) CacheManager.cleanDir(cacheDir, cacheMaxCount);
            }
            return f;
        }
        else{
            return null;
        }    }

    /**
     * shutdownNow interrupts running downloads, which then stop at the loop check or after their
     * current attempt, and it returns the tasks that never started.
     */
    public void cancelAllTasks() {
        if (this.threadPool != null) {
            try {
                // Downloads that never started run here only to fail, which frees their URL and
                // tells their listener or waiting caller.
                for (Runnable queued : this.threadPool.shutdownNow())
                    queued.run();
            } catch (Throwable e) {

            }
            // Later submissions go to this fresh pool; tasks from the old pool keep seeing it as
            // shut down.
            this.threadPool = Executors.newFixedThreadPool(4);
        }
    }
}
