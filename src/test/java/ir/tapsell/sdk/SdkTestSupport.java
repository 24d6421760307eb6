package ir.tapsell.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;
import ir.tapsell.sdk.core.TapsellEventBus;
import ir.tapsell.sdk.network.requestqueue.TapsellRequestQueue;
import ir.tapsell.sdk.utils.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in ad server, waiting on the SDK's threads, and a fresh SDK state
 * for each test (the SDK keeps its singletons in static fields).
 */
public final class SdkTestSupport {
    private static AdServer server;

    private SdkTestSupport() {
    }

    /** Starts the stand-in once per test class and points the SDK at it. */
    public static synchronized AdServer server() {
        if (server == null) {
            try {
                server = new AdServer().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("tapsell.server.root", server.getRootUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until every task already posted to the db thread has run, then runs the main looper. */
    public static void drainDbThread() {
        CountDownLatch done = new CountDownLatch(1);
        DatabaseHelper.runOnDbAccessThread(done::countDown);
        await(() -> done.getCount() == 0);
    }

    /** Forgets the SDK's singletons, as a new process would. */
    public static void resetSdk() {
        drainDbThread();
        clear(DatabaseHelper.class, "instance");
        clear(TapsellSharedPreferences.class, "_instance");
        clear(TapsellSharedPreferences.class, "pref");
        clear(TapsellEventBus.class, "instance");
        clear(TapsellRequestQueue.class, "instance");
        clear(TapsellInjector.class, "registeredService");
        clear(TapsellInjector.class, "defaultService");
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
