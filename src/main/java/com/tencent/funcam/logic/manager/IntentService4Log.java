/*
 * Appends timestamped messages to a single text file under the app's "log" storage directory, one
 * intent at a time on the IntentService worker thread. onHandleIntent dispatches on the action:
 * the write action passes its message extra to writeLog, and the close action calls closeWriters.
 * writeLog resolves the file path once into a static cache, empties the file when it passes 2 MiB,
 * opens appending writers, writes, then closes them again. As a result, the writer fields are null
 * between successful writes. requestClose queues the close action through startService.
 */
package com.tencent.funcam.logic.manager;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.AppStateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 把运行日志写入指定文件
 *
 */
public class IntentService4Log extends IntentService {
    public static final String TAG  = IntentService4Log.class.getSimpleName();
    /**
     * Static cache shared by every instance; it stays null until initLogFilePath succeeds.
     */
    private static String logFilePath = null;
    
    private File logFile;
    private FileWriter fileWriter;
    private BufferedWriter bufferedWriter;
    private Calendar calendar;

    /**
     * Returns true at once when the path is cached. If the storage lookup throws, it returns false
     * and leaves the path null, so the next write tries again.
     */
    private static boolean initLogFilePath() {
        if (!TextUtils.isEmpty(logFilePath)) {
            return true;
        }
        try {
            logFilePath = AppStateUtil.getStorageDir(AppContext.getContext(), "log").getAbsolutePath() + File.separator 
                    + "pitu_log.txt";                   
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    public IntentService4Log() {
        super("IntentService4Log");
    }
    
    /**
     * 请求关闭
     */
    public static void requestClose() {
        Intent intent = new Intent(AppContext.getContext(), IntentService4Log.class);
        intent.setAction("com.tencent.ttpic.logic.manager.action.log.write.close");
        AppContext.getContext().startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.tencent.ttpic.logic.manager.action.log.write".equals(action)) {
                final String logMsg = intent.getStringExtra("com.tencent.ttpic.logic.manager.extra.log_msg");
                writeLog(logMsg);
            } else if ("com.tencent.ttpic.logic.manager.action.log.write.close".equals(action)) {
                closeWriters();
            }
        }
    }
    
    /**
     * Handle action log_write in the provided background thread with the provided
     * parameters.
     */
    private void writeLog(String log_msg) {
        if (!initLogFilePath()) {
            return;
        }
        // Locks on the service instance while the file and writer fields are read and replaced.
        synchronized (IntentService4Log.this) {
            try {
                // 如果日志文件已经存在，且文件大小超过2M
                if (logFile == null) {
                    logFile = new File(logFilePath);
                }
                if (!logFile.exists()) {
                    logFile.createNewFile();
                } else if (logFile.exists() && logFile.length() > 2 * 1024 * 1024) {
                    // Open writers are closed and cleared before the delete, so the checks below
                    // open fresh writers on the new file.
                    if (fileWriter != null) {
                        fileWriter.close();
                        fileWriter = null;
                    }
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                        bufferedWriter = null;
                    }
                    logFile.delete();
                    logFile.createNewFile();
                }
                if (fileWriter == null) {
                    // The true flag opens in append mode, so earlier lines in the file are kept.
                    fileWriter = new FileWriter(logFilePath, true);
                }
                if (bufferedWriter == null) {
                    bufferedWriter = new BufferedWriter(fileWriter);
                }
                // Adds a trailing newline unless one is present, e.g. "start" becomes "start\n"; a
                // null message stays null and string concatenation then writes the text "null"
                // after the timestamp.
                log_msg = log_msg != null && !log_msg.endsWith("\n") ? log_msg + "\n" : log_msg;
                //把文件输出时间加入到log中
                log_msg = currentTimestamp() + log_msg;
                bufferedWriter.write(log_msg);
                bufferedWriter.flush();

                // Writers are closed and every field reset after each message, so no handle stays
                // open between intents and the next call reopens the file.
                bufferedWriter.close();
                fileWriter.close();
                bufferedWriter = null;
                fileWriter = null;
                logFile = null;
            } catch (IOException e) {}
        }
    }
    
    /**
     * Flushes and closes whatever writers are still open, ignoring IOException, then clears all
     * three fields in any case. After a completed write they are already null, so this matters
     * mainly after a write that failed midway.
     */
    private void closeWriters() {
        try {
            if (bufferedWriter != null) {
                bufferedWriter.flush();
                bufferedWriter.close();
            }
            if (fileWriter != null) {
                fileWriter.close();
            }
        } catch (IOException ex) {
        }
        bufferedWriter = null;
        fileWriter = null;
        logFile = null;
    }
    
    /**
     * Reuses one Calendar per service instance; the pattern ends in a space that separates the
     * timestamp from the message text.
     */
    private String currentTimestamp() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeZone(TimeZone.getDefault());
        return android.text.format.DateFormat.format("yyyy-MM-dd, HH:mm:ss ", calendar.getTime())
                .toString();
    }
}
