/*
 * Keeps a stored log of timestamped done and doing states in the Tapsell database. Recording reads
 * the whole stored array, appends one record and writes it back on the database access thread.
 * Reading drops null and expired records, writes the pruned array back and returns it. Counting
 * reads through that pruning and tallies the remaining records by state.
 */
package ir.tapsell.sdk.utils;

import android.content.Context;
import android.util.Pair;

import ir.tapsell.sdk.TapsellDatabase;
import ir.tapsell.sdk.models.ClientDoneAndDoingRecordCache;
import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ClientDoneAndDoingRecorder {

    /**
     * Fourteen days in milliseconds: 14*24*60*60*1000 = 1,209,600,000, which fits in an int, so
     * the int product is exact before it widens to long.
     */
    private final static long recordHistoryTime = 14/* days */ * 24/* hours*/ * 60/* minutes*/ * 60/* seconds*/ * 1000/* millis*/;

    public static void recordDoneState(final Context context) {
        recordState(context, BaseAdSuggestion.STATE_DONE);
    }

    public static void recordDoingState(final Context context) {
        recordState(context, BaseAdSuggestion.STATE_DOING);
    }

    /**
     * Appends a record with the given state on the database access thread.
     */
    private static void recordState(final Context context, final int state) {
        // The whole array is read, extended and written back as one unit of work, queued on the
        // database access thread instead of running on the caller's thread.
        DatabaseHelper.runOnDbAccessThread(new Runnable() {
            @Override
            public void run() {
                ClientDoneAndDoingRecordCache[] all = TapsellDatabase.getInstance().getDoneDoingRecords(context);
                if (all == null) {
                    // no records stored yet
                    ClientDoneAndDoingRecordCache record = new ClientDoneAndDoingRecordCache();
                    record.setState(state);
                    record.setRecordTimeInMillis(System.currentTimeMillis());
                    // A fresh one-element array holds only this record.
                    all = new ClientDoneAndDoingRecordCache[]{record};
                    TapsellDatabase.getInstance().setDoneDoingRecords(context, all);
                } else {
                    // append to the stored records
                    List<ClientDoneAndDoingRecordCache> allList = new ArrayList<>(Arrays.asList(all));
                    ClientDoneAndDoingRecordCache record = new ClientDoneAndDoingRecordCache();
                    record.setState(state);
                    record.setRecordTimeInMillis(System.currentTimeMillis());
                    allList.add(record);
                    // toArray fills this presized array, giving the old records in their stored
                    // order followed by the new one.
                    all = new ClientDoneAndDoingRecordCache[allList.size()];
                    all = allList.toArray(all);

                    TapsellDatabase.getInstance().setDoneDoingRecords(context, all);
                }
            }
        });
    }

    /**
     * Returns the doing and done records, and removes the old ones from storage
     */
    public static ClientDoneAndDoingRecordCache[] getValidRecords(Context context) {
        ClientDoneAndDoingRecordCache[] all = TapsellDatabase.getInstance().getDoneDoingRecords(context);
        // With nothing stored, null is returned and nothing is written; otherwise even an empty
        // pruned array is written back.
        if (all == null) {
            return null;
        }

        long currentTime = System.currentTimeMillis();
        List<ClientDoneAndDoingRecordCache> allDoneDoingRecordsList = new ArrayList<>(Arrays.asList(all));
        Iterator<ClientDoneAndDoingRecordCache> iter = allDoneDoingRecordsList.iterator();

        while (iter.hasNext()) {
            ClientDoneAndDoingRecordCache element = iter.next();
            // A record made at time T is kept while T + 1,209,600,000 >= now; exactly fourteen
            // days later it stays, and one millisecond after that it is removed.
            if (element == null || element.getRecordTimeInMillis() + recordHistoryTime < currentTime) {
                iter.remove();
            }
        }

        ClientDoneAndDoingRecordCache[] recordsArray = new ClientDoneAndDoingRecordCache[allDoneDoingRecordsList.size()];
        recordsArray = allDoneDoingRecordsList.toArray(recordsArray);
        // This write runs on every call, directly on the caller's thread, so reading always prunes
        // storage too.
        TapsellDatabase.getInstance().setDoneDoingRecords(context, recordsArray);

        return recordsArray;
    }

    public static Pair<Integer, Integer> getDoingAndDoneRecordCount(Context context) {
        // Going through getValidRecords means counting also removes expired records from storage.
        ClientDoneAndDoingRecordCache[] validRecords = getValidRecords(context);
        if (validRecords == null) {
            return new Pair<>(0, 0);
        }
        int totalDone = 0;
        int totalDoing = 0;
        for (int i = 0; i < validRecords.length; i++) {
            if (validRecords[i] == null) {
                continue;
            }
            // Records whose state is neither doing nor done are skipped.
            if (validRecords[i].getState() == BaseAdSuggestion.STATE_DOING) {
                totalDoing++;
            } else if (validRecords[i].getState() == BaseAdSuggestion.STATE_DONE) {
                totalDone++;
            }
        }
        // The pair is (doing, done) in that order; two doing records and one done record give (2,
        // 1).
        return new Pair<>(totalDoing, totalDone);
    }

}
