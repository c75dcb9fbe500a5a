package com.tencent.funcam.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Crash reports: an uncaught exception is written with the user data set here (for example the
 * update the app just had) to files/crash/crash_&lt;time&gt;.txt, then handed to the handler that
 * was installed before.
 */
public class CrashReportUtil {
    private static final Map<String, String> sUserData = new LinkedHashMap<>();
    private static File sCrashDir;

    public static void init(Context context) {
        sCrashDir = new File(context.getFilesDir(), "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                writeCrash(thread, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void reportUpdateInfo(Context context, String content) {
        synchronized (sUserData) {
            sUserData.put("updateInfo", content);
        }
    }

    private static void writeCrash(Thread thread, Throwable e) {
        if (sCrashDir == null || (!sCrashDir.isDirectory() && !sCrashDir.mkdirs())) {
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(
                new File(sCrashDir, "crash_" + System.currentTimeMillis() + ".txt")))) {
            out.println("thread: " + thread.getName());
            synchronized (sUserData) {
                for (Map.Entry<String, String> entry : sUserData.entrySet()) {
                    out.println(entry.getKey() + ": " + entry.getValue());
                }
            }
            e.printStackTrace(out);
        } catch (IOException ignored) {
            // nothing more can be done while crashing
        }
    }
}
