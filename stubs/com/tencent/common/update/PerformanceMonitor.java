// Stands in for Tencent's performance monitor (com.tencent.common.update.PerformanceMonitor):
// a plain stand-in; starting and stopping the monitoring do nothing.
package com.tencent.common.update;

public class PerformanceMonitor {
    private static final PerformanceMonitor sInstance = new PerformanceMonitor();

    public static PerformanceMonitor getInstance() {
        return sInstance;
    }

    public void start() {
    }

    /** The app went to the background: monitoring stops until the next start. */
    public void onAppBackground() {
    }
}
