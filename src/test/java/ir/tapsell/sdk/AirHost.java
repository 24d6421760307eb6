package ir.tapsell.sdk;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The AIR runtime's part: the extension loaded and its context created on the app's activity, the
 * context's functions called by name, and the status events it sent back.
 */
public final class AirHost {
    public final FREContext context;
    private final Activity activity;

    public AirHost(Activity activity) {
        this.activity = activity;
        TapsellAdobeAir extension = new TapsellAdobeAir();
        extension.initialize();
        context = extension.createContext(null);
        context.setActivity(activity);
    }

    public FREObject call(String function, FREObject... args) {
        return context.getFunctions().get(function).call(context, args);
    }

    /** Waits for the first status event with this code and returns it. */
    public FREContext.StatusEvent awaitEvent(String code) {
        SdkTestSupport.await(() -> find(code) != null);
        return find(code);
    }

    public FREContext.StatusEvent find(String code) {
        for (FREContext.StatusEvent e : context.getStatusEvents())
            if (e.code.equals(code))
                return e;
        return null;
    }

    public static JsonObject json(FREContext.StatusEvent e) {
        return JsonParser.parseString(e.level).getAsJsonObject();
    }

    /** Waits until initialize's token and caching strategy exchange has ended. */
    public void awaitEngine() {
        SdkTestSupport.await(() -> SdkTestSupport.server().requests("/strategies/caching").stream().anyMatch(r -> r.validToken));
    }

    /**
     * Lets this test's background work end (the token and caching strategy exchange that initialize
     * starts, the db thread) before the next test forgets the SDK's state, so no late task binds
     * the SDK to this test's app again.
     */
    public void settle() throws InterruptedException {
        if (TapsellSharedPreferences.getInstance().getDeveloperKey(activity) != null)
            awaitEngine();
        Thread.sleep(300);
        SdkTestSupport.drainDbThread();
    }
}
