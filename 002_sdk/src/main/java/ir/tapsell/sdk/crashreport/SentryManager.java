/*
 * Reports crashes and messages to Sentry through one shared instance. initialize installs a
 * default uncaught-exception handler that sends an event only when the crash's top frame lies in
 * the SDK. It then hands the crash to the previously installed handler, except for such SDK
 * crashes off the main thread, which it lets pass so the process continues. Both paths send to the
 * config's Sentry URL when it parses, else to the built-in dsn and header.
 */
package ir.tapsell.sdk.crashreport;

import android.content.Context;
import android.os.Looper;

import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.network.requests.ConfigFetcher;
import ir.tapsell.sdk.utils.ConfigHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentryManager {

    /**
     * Volatile so the unsynchronized read in getInstance sees a fully built object; ensureInstance
     * repeats the null check under the class lock so that path creates one instance.
     */
    private static volatile SentryManager instance;
    public final String dsn = "https://SENTRY_KEY@sentry.company.example/api/63/store/";
    public final String authHeader = "Sentry sentry_version=7,sentry_client=sentry-java/1.7.14-548f5,sentry_key=SENTRY_KEY";
    public SentryEventFactory payloadFactory;

    public SentryManager() {
        payloadFactory = new SentryEventFactory();
    }

    public static SentryManager getInstance() {
        if (instance == null) {
            ensureInstance();
        }

        return instance;
    }

    private synchronized static void ensureInstance() {
        if (instance == null) {
            instance = new SentryManager();
        }
    }

    private void installUncaughtHandler(final Context context) {
        // Captured before being replaced so that crashes this handler does not absorb can still
        // reach it.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {

                boolean causedByTapsell = isTapsellCrash(ex);

                Logger.debug(false, "SentryManager", "Uncaught exception on thread " + thread.getName() + " - Caused by Tapsell? " + (causedByTapsell ? "Yes" : "No"));

                if (causedByTapsell) {
                    // Any failure while building or sending is logged and swallowed so the
                    // delegation below still runs.
                    try {
                        String sentryUrl = getSentryUrl();
                        String authHeaderValue = buildAuthHeader(sentryUrl);

                        // Fall back to the built-in endpoint when the config has no usable Sentry URL
                        if (sentryUrl == null || authHeaderValue == null) {
                            ConfigFetcher.sendSentryEvent(payloadFactory.createExceptionEvent(context, ex, EventLevel.ERROR), dsn, authHeader);
                        } else {
                            ConfigFetcher.sendSentryEvent(payloadFactory.createExceptionEvent(context, ex, EventLevel.ERROR), sentryUrl, authHeaderValue);
                        }
                    } catch (Throwable e) {
                        Logger.error(e.getMessage(), e);
                    }
                }

                // SDK crashes on a background thread end here: that thread dies but the app stays
                // alive. Others go to the previous handler, reinstalled first so later crashes
                // bypass this one; with no previous handler nothing more happens.
                if (!causedByTapsell || isOnMainThread(thread)) {
                    if (previousHandler != null) {
                        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
                        previousHandler.uncaughtException(thread, ex);
                    }
                } else {
                    Logger.debug(false, "SentryManager", "Tapsell related crash on background thread. Application will continue");
                }
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * True only for the thread behind the main looper, the app's UI thread.
     */
    private boolean isOnMainThread(Thread thread) {
        return thread.equals(Looper.getMainLooper().getThread());
    }

    public void initialize(Context context) {
        installUncaughtHandler(context);
    }

    /**
     * Errors while building or sending are logged, never thrown to the caller.
     */
    public void sendMessage(Context context, String message, EventLevel level) {
        try {
            String sentryUrl = getSentryUrl();
            String authHeaderValue = buildAuthHeader(sentryUrl);

            if (sentryUrl == null || authHeaderValue == null) {
                ConfigFetcher.sendSentryEvent(payloadFactory.createMessageEvent(context, message, level), dsn, authHeader);
            } else {
                ConfigFetcher.sendSentryEvent(payloadFactory.createMessageEvent(context, message, level), sentryUrl, authHeaderValue);
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Null when ConfigHelper holds no config.
     */
    public String getSentryUrl() {
        if (ConfigHelper.getConfig() != null)
            return ConfigHelper.getConfig().getSentryURL();
        else
            return null;
    }

    /**
     * Accepts an https URL whose user part is lowercase letters or digits, whose host is three
     * lowercase-letter labels, and whose path is /api/<digits>/store/; find allows surrounding
     * text. The user part becomes sentry_key; null or anything else gives null, and callers fall
     * back.
     */
    public String buildAuthHeader(String sentryUrl) {
        if (sentryUrl != null) {
            Pattern pattern = Pattern.compile("https:\\/\\/([a-z0-9]+)@[a-z]+\\.[a-z]+\\.[a-z]+\\/api\\/\\d+\\/store\\/");
            Matcher matcher = pattern.matcher(sentryUrl);
            if (matcher.find()) {
                return "Sentry sentry_version=7,sentry_client=sentry-java/1.7.14-548f5,sentry_key=" + matcher.group(1);
            }
        }
        return null;
    }

    // A crash counts as Tapsell's when its top frame lies in the SDK; one without frames does not
    public boolean isTapsellCrash(Throwable ex) {
        // Uses the direct cause's frames when there is one, as SentryEventFactory does; a frame's
        // text includes its class name, so the check is a substring test.
        StackTraceElement[] stackTraceElements;
        if (ex.getCause() == null)
            stackTraceElements = ex.getStackTrace();
        else {
            stackTraceElements = ex.getCause().getStackTrace();
        }

        for (StackTraceElement ele : stackTraceElements)
            System.out.println(ele.toString());
        return stackTraceElements.length > 0 && stackTraceElements[0].toString().contains("ir.tapsell.sdk");
    }
}
