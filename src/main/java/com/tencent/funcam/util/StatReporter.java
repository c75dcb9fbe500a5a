/*
 * One shared instance counts reports per key in a map guarded by its own lock, and logs each
 * report at debug level.
 */
package com.tencent.funcam.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Records statistics events (key, page, action, time): each is logged and counted per key.
 */
public class StatReporter {
    private static final String TAG = "StatReporter";
    private static final StatReporter INSTANCE = new StatReporter();
    private final Map<String, Integer> counts = new HashMap<>();

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void report(String key, int page, int action, long timeMillis) {
        // The lock is reentrant, so calling getCount here is fine. A key seen for the first time
        // reads 0, so it is stored as 1.
        counts.put(key, getCount(key) + 1);
        Log.d(TAG, key + " page=" + page + " action=" + action + " at " + timeMillis);
    }

    public synchronized int getCount(String key) {
        Integer count = counts.get(key);
        return count == null ? 0 : count;
    }
}
