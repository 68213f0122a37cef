/*
 * Keeps one counter store per account slot, each in its own preferences file. Counters are updated
 * by reading, adding and writing back, and are read back by summing every key under a prefix.
 * reset wipes the whole file of that slot.
 */
package org.welnovel.messenger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts, per account and network type, the items sent and the items and bytes received (kept in
 * preferences).
 */
public class StatsController {

    /**
     * Slots run from 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final StatsController[] Instance = new StatsController[5];

    private final SharedPreferences preferences;

    public static StatsController getInstance(int num) {
        StatsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (StatsController.class) {
                // Looking again inside the lock stops two threads that both saw null from each
                // building an instance.
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new StatsController(num);
                }
            }
        }
        return localInstance;
    }

    private StatsController(int account) {
        // Slot 0 keeps the plain name "stats", so slot 2 reads "stats2".
        preferences = AppContextHolder.getContext().getSharedPreferences(account == 0 ? "stats" : "stats" + account, Context.MODE_PRIVATE);
    }

    public void incrementSentItemsCount(int networkType, int dataType, int value) {
        // For networkType 1 and dataType 3 the key is "sent_1_3", which getTotal("sent_", 1)
        // counts.
        String key = "sent_" + networkType + "_" + dataType;
        preferences.edit().putInt(key, preferences.getInt(key, 0) + value).apply();
    }

    /** The sum of the counts kept under keys starting with prefix + networkType + "_" (all data types). */
    public long getTotal(String prefix, int networkType) {
        long total = 0;
        // The trailing underscore matters: start "sent_1_" does not match "sent_12_0", so network
        // 12 is not added into network 1.
        String start = prefix + networkType + "_";
        for (java.util.Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(start) && entry.getValue() instanceof Number) {
                total += ((Number) entry.getValue()).longValue();
            }
        }
        return total;
    }

    public void reset() {
        preferences.edit().clear().apply();
    }

    void increment(String key, long value) {
        // The lock makes the read and the write one step for increment callers, so two adds at
        // once are not lost.
        synchronized (preferences) {
            preferences.edit().putLong(key, preferences.getLong(key, 0) + value).apply();
        }
    }
}
