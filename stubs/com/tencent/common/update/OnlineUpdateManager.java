// Stands in for Tencent's online update library (com.tencent.common.update.OnlineUpdateManager):
// a plain stand-in. There is no update server, so no update is ever available.
package com.tencent.common.update;

import android.content.Context;

public class OnlineUpdateManager {
    /** What the host tells the library about itself. */
    public interface Config {
        String getVersionName();

        String getChannel();
    }

    private static OnlineUpdateManager sInstance;
    private final Context context;
    private final Config config;

    private OnlineUpdateManager(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    public static synchronized void init(Context context, Config config) {
        sInstance = new OnlineUpdateManager(context.getApplicationContext(), config);
    }

    public static synchronized OnlineUpdateManager getInstance() {
        return sInstance;
    }

    public boolean isUpdateAvailable() {
        return false;
    }
}
