// Stands in for MarsDaemon (com.marswin89.marsdaemon), the two-process keep-alive library:
// a plain stand-in; it keeps the configuration and watches no process.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonClient {
    private final DaemonConfigurations mConfigurations;
    private Context mContext;

    public DaemonClient(DaemonConfigurations configurations) {
        this.mConfigurations = configurations;
    }

    /** Called from Application.attachBaseContext; the real library forks its watchers here. */
    public void onAttachBaseContext(Context base) {
        mContext = base;
    }
}
