/*
 * Runs one blocking HTTP request, streams the body into a temp file next to the target, and
 * reports progress in whole percents. It then replaces the target by renaming the temp file. Each
 * run ends in onSuccess, onFailed or onError, and the connection is disconnected in finally on
 * every path.
 */
package com.tencent.funcam.util.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL over plain HTTP into a folder: the body goes to "<fileName>.tmp", which is
 * renamed to fileName once complete. Run it on its own thread.
 */
public class DownloadTask implements Runnable {
    /**
     * The timeout applies both to connecting and to each single read.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final File file;
    private final File tempFile;
    private final DownloadListener listener;
    private final boolean overwrite;

    /**
     * @param overwrite download again even if the file is already there; if false, an existing
     *                  file is reported as downloaded at once
     */
    public DownloadTask(String url, String dir, String fileName, DownloadListener listener, boolean overwrite) {
        this.url = url;
        this.file = new File(dir, fileName);
        this.tempFile = new File(dir, fileName + ".tmp");
        this.listener = listener;
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        // With overwrite off, any existing file counts as done without touching the network, and
        // its contents are not checked.
        if (!overwrite && file.exists()) {
            listener.onSuccess(file);
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the status line.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Nothing has been written to tempFile yet, and the return still runs the finally
                // block that disconnects.
                listener.onFailed(tempFile, new IOException("HTTP " + code + " for " + url), code);
                return;
            }
            // This is -1 when the server sends no Content-Length; progress and the length check
            // are then skipped.
            long total = connection.getContentLengthLong();
            // Creates the target folder if it is missing; the result is not checked, and a failure
            // shows up when the file is opened.
            tempFile.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Starting at -1 makes the first percent, even 0, get reported.
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Long arithmetic keeps done * 100 from overflowing on large files. For
                        // example, 3,000 of 12,000 bytes gives 25, and repeats of the same percent
                        // are skipped.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                }
                // A body shorter than announced means the connection ended early and is treated as
                // an error.
                if (total > 0 && done != total) {
                    throw new IOException("Download ended at " + done + " of " + total + " bytes");
                }
            } finally {
                out.close();
                in.close();
            }
            // File.renameTo does not reliably replace an existing target on every platform, so the
            // old file is deleted first. With overwrite on, this is where the previous download is
            // replaced.
            if (file.exists()) {
                file.delete();
            }
            if (!tempFile.renameTo(file)) {
                throw new IOException("Cannot move " + tempFile + " to " + file);
            }
            listener.onSuccess(file);
        } catch (Exception e) {
            // Every exception lands here, including a failed rename or length check. tempFile may
            // still hold partial data when it is handed to the listener.
            listener.onError(tempFile, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
