package ir.tapsell.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson the SDK reads and writes its JSON with.
 */
public class GsonHelper {
    private static final Gson customGson = new GsonBuilder().create();

    public static Gson getCustomGson() {
        return customGson;
    }
}
