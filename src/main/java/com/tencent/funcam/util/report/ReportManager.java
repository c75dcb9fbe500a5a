package com.tencent.funcam.util.report;

import android.content.Context;

import com.tencent.funcam.util.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects report events and, on {@link #flush()}, appends them one JSON line each to
 * files/report.log. Events that could not be written stay for the next flush.
 */
public class ReportManager {
    public static final String FILE_NAME = "report.log";
    private static final ReportManager sInstance = new ReportManager();

    private final List<ReportEvent> pending = new ArrayList<>();
    private File file;

    public static ReportManager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        Context context = AppContext.getContext();
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    public synchronized void report(ReportEvent event) {
        pending.add(event);
    }

    public synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }
        if (file == null) {
            init();
        }
        try (Writer out = new FileWriter(file, true)) {
            for (ReportEvent event : pending) {
                out.write(event + "\n");
            }
            pending.clear();
        } catch (IOException e) {
            // kept for the next flush
        }
    }
}
