// Stands in for Tencent's performance monitor (com.tencent.common.update.PerformanceMonitor):
// a plain stand-in that only knows whether it is running.
package com.tencent.common.update;

public class PerformanceMonitor {
    private static final PerformanceMonitor sInstance = new PerformanceMonitor();
    private volatile boolean running;

    public static PerformanceMonitor getInstance() {
        return sInstance;
    }

    public void start() {
        running = true;
    }

    /** The app went to the background: monitoring stops until the next start. */
    public void onAppBackground() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
