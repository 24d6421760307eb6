package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import java.util.ArrayList;
import java.util.List;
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

    /**
     * A fresh start for a test: the stand-in running with an empty log, the SDK's state forgotten,
     * and a new host Activity.
     */
    public static Activity freshStart() {
        AdServer server = server();
        resetSdk();
        server.clearRequests();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The status reports the stand-in got for a suggestion. */
    public static List<AdServer.Recorded> statusReports(String suggestionId) {
        return server().requests("/suggestions/" + suggestionId + "/status/");
    }

    /** The states reported for a suggestion, in the order the server got them. */
    public static List<Integer> states(String suggestionId) {
        List<Integer> states = new ArrayList<>();
        for (AdServer.Recorded r : statusReports(suggestionId))
            states.add(r.json().get("newState").getAsInt());
        return states;
    }

    /** The first recorded line starting with prefix, or null. */
    public static String firstLine(List<String> lines, String prefix) {
        for (String line : lines)
            if (line.startsWith(prefix))
                return line;
        return null;
    }

    /** The first recorded line starting with prefix, once it is there. */
    public static String awaitLine(List<String> lines, String prefix) {
        await(() -> firstLine(lines, prefix) != null);
        return firstLine(lines, prefix);
    }

    /** Takes the device's network away. */
    public static void goOffline(Activity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Puts READ_PHONE_STATE into the app's manifest. */
    public static void declareReadPhoneState(Activity activity) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    /**
     * Once a key is stored, waits until the caching strategy initialize fetches is stored with this
     * test's context.
     */
    public static void awaitStoredStrategy(Activity activity) {
        if (TapsellSharedPreferences.getInstance().getDeveloperKey(activity) != null)
            await(() -> TapsellDatabase.getInstance().getClientCachingStrategy(activity) != null);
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
        return find(player.getWindow().getDecorView(), CustomVideoView.class);
    }

    /** The first view of the type in the tree under view (view itself first), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** What Android does when something in the view's window scrolls. */
    public static void scrolled(View view) {
        try {
            java.lang.reflect.Method dispatch = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
            dispatch.setAccessible(true);
            dispatch.invoke(view.getViewTreeObserver());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
