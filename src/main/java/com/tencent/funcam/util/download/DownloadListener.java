package com.tencent.funcam.util.download;

import java.io.File;

/**
 * Hears how a {@link DownloadTask} goes. Called on the task's thread.
 */
public interface DownloadListener {
    /** The file is complete at its destination. */
    void onSuccess(File file);

    /** The server answered with a code other than 200. */
    void onFailed(File tempFile, Exception e, int httpCode);

    /** Percent of the body received so far (0-100), on each change. */
    void onProgress(int progress);

    /** The connection or the file failed. */
    void onError(File tempFile, Exception e);
}
