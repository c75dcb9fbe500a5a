/* Stands in for the ttpic render engine's frame-rate monitor: a plain stand-in that counts frames. */
package com.tencent.ttpic.util;

import android.content.Context;
import android.os.SystemClock;

public class FrameRateMonitor {
    private static Context context;
    private static Listener listener;
    private static long startTime;
    private static int frames;

    public interface Listener {
    }

    public static void init(Context context) {
        FrameRateMonitor.context = context;
    }

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
        frames = 0;
    }

    public static void onFrameDrawn() {
        frames++;
    }

    public static void setListener(Listener listener) {
        FrameRateMonitor.listener = listener;
    }
}
