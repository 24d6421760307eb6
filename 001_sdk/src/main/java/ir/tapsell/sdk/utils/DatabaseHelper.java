/*
 * Keeps two SQLite tables, created on first open: string values by key, and ads as JSON by ad id.
 * The typed getters and setters convert through the string column of the key table. Ads are
 * written with GsonHelper's Gson and read back with the same Gson. getInstance returns one helper
 * built on the application context. runOnDbAccessThread queues work on a single-thread executor,
 * so queued reads and writes run one at a time in the order they were posted.
 */
package ir.tapsell.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.logger.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's SQLite store: a key/value table and the cached direct ads (as JSON, by ad id). All
 * work that touches it runs on one serial thread, runOnDbAccessThread.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "TapsellDatabase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_VALUES = "key_values";
    private static final String CACHED_ADS = "cached_ads";

    /**
     * A single-thread executor runs its tasks one at a time, in submission order.
     */
    private static final ExecutorService dbAccessThread = Executors.newSingleThreadExecutor();
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The method is synchronized so that two first calls can't build two helpers. The application
     * context is stored so the singleton does not hold an activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Runs the task on the one db thread, after every task posted before it. A throwing task is
     * logged and does not stop the thread.
     */
    public static void runOnDbAccessThread(final Runnable runnable) {
        dbAccessThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    ExceptionUtils.sendStackTraceToLog(t);
                }
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + KEY_VALUES + " (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE " + CACHED_ADS + " (id TEXT PRIMARY KEY, ad TEXT NOT NULL)");
    }

    /**
     * Every version change drops both tables and recreates them, so stored keys and cached ads are
     * lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + KEY_VALUES);
        db.execSQL("DROP TABLE IF EXISTS " + CACHED_ADS);
        onCreate(db);
    }

    public TapsellAd[] getCachedAds() {
        List<TapsellAd> ads = new ArrayList<>();
        // try-with-resources closes the cursor even when Gson throws on a bad row. No orderBy is
        // given, so rows come back in SQLite's order.
        try (Cursor cursor = getReadableDatabase().query(CACHED_ADS, new String[]{"ad"}, null, null, null, null, null)) {
            while (cursor.moveToNext())
                ads.add(GsonHelper.getCustomGson().fromJson(cursor.getString(0), TapsellAd.class));
        }
        // An empty table gives an empty array, not null.
        return ads.toArray(new TapsellAd[0]);
    }

    public void cacheNewAd(TapsellAd ad) {
        ContentValues values = new ContentValues();
        values.put("id", ad.getId());
        values.put("ad", GsonHelper.getCustomGson().toJson(ad));
        // CONFLICT_REPLACE makes caching an id that is already stored overwrite its earlier JSON
        // instead of failing on the primary key.
        getWritableDatabase().insertWithOnConflict(CACHED_ADS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeCachedAd(TapsellAd ad) {
        // Removing an id that isn't stored deletes no rows.
        getWritableDatabase().delete(CACHED_ADS, "id = ?", new String[]{ad.getId()});
    }

    /**
     * A null value removes the key.
     */
    public void insertOrReplaceKeyValue(String key, String value) {
        if (value == null) {
            getWritableDatabase().delete(KEY_VALUES, "key = ?", new String[]{key});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict(KEY_VALUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getValue(String key, String defaultValue) {
        try (Cursor cursor = getReadableDatabase().query(KEY_VALUES, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
            // key is the primary key, so at most one row matches. When none matches, the caller's
            // default is returned.
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        }
    }

    public void insertOrReplaceKeyBooleanValue(String key, boolean value) {
        // Booleans are stored as the text "true" or "false".
        insertOrReplaceKeyValue(key, String.valueOf(value));
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        String value = getValue(key, null);
        // A stored string other than "true" (ignoring case) reads as false, not as the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void insertOrReplaceKeyLongValue(String key, long value) {
        insertOrReplaceKeyValue(key, String.valueOf(value));
    }

    public Long getLongValue(String key, Long defaultValue) {
        String value = getValue(key, null);
        // Long.valueOf throws NumberFormatException when the stored text isn't a decimal long, for
        // example "true" written under the same key. The default is boxed, so it may be null.
        return value == null ? defaultValue : Long.valueOf(value);
    }
}
