/*
 * Keeps a stored history of timestamped records, each tagged state 2 (recordDoingState) or 3
 * (recordDoneState), held as one array in TapsellDatabase. Appending reads the whole array, adds
 * one record and writes it all back. removeExpired drops records older than 14 days and saves the
 * result, and countByType prunes first and then tallies the two states.
 */
package ir.tapsell.sdk.utils;

import android.content.Context;
import android.util.Pair;

import ir.tapsell.sdk.TapsellDatabase;
import ir.tapsell.sdk.models.ClientDoneAndDoingRecordCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AdHistory {

    public static void recordDoneState(Context context) {
        addRecord(context, 3);
    }

    public static void recordDoingState(Context context) {
        addRecord(context, 2);
    }

    /**
     * With no stored array, a one-element array is written; otherwise the record is added after
     * the existing entries, keeping them in time order.
     */
    private static void addRecord(Context context, int type) {
        ClientDoneAndDoingRecordCache[] oldHistory = TapsellDatabase.getInstance().getDoneDoingRecords(context);
        if (oldHistory == null) {
            ClientDoneAndDoingRecordCache history = new ClientDoneAndDoingRecordCache();
            history.setState(type);
            history.setRecordTimeInMillis(System.currentTimeMillis());
            ClientDoneAndDoingRecordCache[] newHistory = new ClientDoneAndDoingRecordCache[1];
            newHistory[0] = history;
            TapsellDatabase.getInstance().setDoneDoingRecords(context, newHistory);
        } else {
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow
            // add.
            List<ClientDoneAndDoingRecordCache> newHistory = new ArrayList<>(Arrays.asList(oldHistory));
            ClientDoneAndDoingRecordCache history = new ClientDoneAndDoingRecordCache();
            history.setState(type);
            history.setRecordTimeInMillis(System.currentTimeMillis());
            newHistory.add(history);
            ClientDoneAndDoingRecordCache[] finalList = newHistory.toArray(new ClientDoneAndDoingRecordCache[newHistory.size()]);
            TapsellDatabase.getInstance().setDoneDoingRecords(context, finalList);
        }
    }

    public static ClientDoneAndDoingRecordCache[] removeExpired(Context context) {
        ClientDoneAndDoingRecordCache[] oldHistory = TapsellDatabase.getInstance().getDoneDoingRecords(context);
        if (oldHistory == null) {
            return null;
        }
        long currTime = System.currentTimeMillis();
        List<ClientDoneAndDoingRecordCache> newHistory = new ArrayList<>(Arrays.asList(oldHistory));
        for (Iterator i = newHistory.iterator(); i.hasNext(); ) {
            ClientDoneAndDoingRecordCache record = (ClientDoneAndDoingRecordCache) i.next();
            // The window is 14 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms, which still fits in int;
            // a record stamped at T stays until the current time passes T + 1,209,600,000, and
            // null entries are always dropped.
            if (record == null || (record != null && (record.getRecordTimeInMillis() + (14 * 24 * 60 * 60 * 1000)) < currTime)) {
                i.remove();
            }
        }
        ClientDoneAndDoingRecordCache[] finalList = newHistory.toArray(new ClientDoneAndDoingRecordCache[newHistory.size()]);
        // The pruned array is saved even when nothing was removed, so every count also rewrites
        // storage.
        TapsellDatabase.getInstance().setDoneDoingRecords(context, finalList);
        return finalList;
    }

    /**
     * Returns (count of state 2, count of state 3) and skips any other state; with no stored
     * history it returns (0, 0).
     */
    public static Pair<Integer, Integer> countByType(Context context) {
        ClientDoneAndDoingRecordCache[] history = removeExpired(context);
        if (history == null) {
            return new Pair<>(0, 0);
        }
        int doingCount = 0;
        int doneCount = 0;
        for (int i = 0; i < history.length; i++) {
            if (history[i] != null) {
                if (history[i].getState() == 2) {
                    doingCount++;
                } else if (history[i].getState() == 3) {
                    doneCount++;
                }
            }
        }
        return new Pair<>(doingCount, doneCount);
    }
}
