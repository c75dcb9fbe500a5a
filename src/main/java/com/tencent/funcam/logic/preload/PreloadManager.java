package com.tencent.funcam.logic.preload;

import com.tencent.funcam.logic.manager.TaskManager;
import com.tencent.funcam.util.PrefUtils;

/**
 * Warms up what the screens read first when the app comes to the foreground: the settings are
 * loaded from disk in the background, so the UI thread never waits for them.
 */
public class PreloadManager {

    private static final PreloadManager sInstance = new PreloadManager();

    private volatile boolean preloaded;

    public static PreloadManager getInstance() {
        return sInstance;
    }

    public void onAppForeground() {
        if (preloaded) {
            return;
        }
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PrefUtils.getPreferences().getAll();
                preloaded = true;
            }
        });
    }

    /** Drops what was preloaded, so the next return to the foreground loads it again. */
    public void release() {
        preloaded = false;
    }
}
