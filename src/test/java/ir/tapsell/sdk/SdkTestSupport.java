package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import adserver.AdServer;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.core.TapsellEventBus;
import ir.tapsell.sdk.network.requestqueue.TapsellRequestQueue;
import ir.tapsell.sdk.utils.DatabaseHelper;
import ir.tapsell.sdk.views.CustomVideoView;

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

    /** Builds the ad player from the intent the SDK started on the host, as Android would. */
    public static TapsellAdActivity openStartedPlayer(Activity host) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(TapsellAdActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(TapsellAdActivity.class, started[0]).setup().get();
    }

    /** The player's video view. */
    public static CustomVideoView videoView(TapsellAdActivity player) {
        return videoView(player.getWindow().getDecorView());
    }

    private static CustomVideoView videoView(View view) {
        if (view instanceof CustomVideoView)
            return (CustomVideoView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CustomVideoView found = videoView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Plays the player's video to its end; the player then reports the show and closes. */
    public static void playToEnd(TapsellAdActivity player) {
        shadowOf(videoView(player)).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the player the SDK started on the host and plays its video to the end. */
    public static TapsellAdActivity playStartedAd(Activity host) {
        TapsellAdActivity player = openStartedPlayer(host);
        playToEnd(player);
        return player;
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
