// Stands in for the ttpic library's TimeCostTracer, which times named steps. Working
// replacement: begin records the start of a key, mark and end log the time since then.
package com.tencent.ttpic.util;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class TimeCostTracer {

    private static final Map<String, Long> starts = new ConcurrentHashMap<>();

    public static void begin(String key) {
        starts.put(key, System.currentTimeMillis());
    }

    /** Logs the time since begin(key) with the message; the key keeps timing. */
    public static void mark(String tag, String key, String msg) {
        Long start = starts.get(key);
        if (start != null) {
            Log.d(tag, key + " " + msg + ": " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    /** Logs the time since begin(key) and forgets the key. */
    public static void end(String tag, String key) {
        Long start = starts.remove(key);
        if (start != null) {
            Log.d(tag, key + ": " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
