package com.tencent.funcam.util.cache;

import android.content.Context;

import com.tencent.funcam.util.AppContext;

/**
 * Caches the app keeps between runs.
 */
public class CacheUtils {

    /** The preference file of material download states, keyed by material id. */
    public static final String DOWNLOAD_STATUS = "download_status";

    /**
     * Forgets every saved download state, so a download cut off by the last run does not show as
     * still running.
     */
    public static void clearDownloadStatusCache() {
        AppContext.getContext().getSharedPreferences(DOWNLOAD_STATUS, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
