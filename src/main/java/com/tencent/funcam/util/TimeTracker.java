package com.tencent.funcam.util;

import com.tencent.funcam.util.report.ReportEvent;
import com.tencent.funcam.util.report.ReportManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps named time stamps (milliseconds) and reports timings as report events.
 */
public class TimeTracker {
    /** Detailed timing is on; callers keep its records apart from the plain ones. */
    public static boolean enabled = false;

    private static final TimeTracker sInstance = new TimeTracker();
    private final Map<String, Long> records = new HashMap<>();

    public static TimeTracker getInstance() {
        return sInstance;
    }

    public synchronized void record(String key, long time) {
        records.put(key, time);
    }

    /** The recorded time, or 0 when nothing is recorded under the key. */
    public synchronized long get(String key) {
        Long time = records.get(key);
        return time == null ? 0 : time;
    }

    public synchronized void remove(String key) {
        records.remove(key);
    }

    /** Reports a timing as event (category, sub) with the timing text as its extra. */
    public void report(int category, int sub, String timing) {
        ReportEvent event = ReportEvent.create(category, sub);
        event.setExtra(timing);
        ReportManager.getInstance().report(event);
    }
}
