package com.tencent.funcam.util;

import android.content.Context;
import android.util.Log;

import com.tencent.funcam.common.config.UrlConfig;

/**
 * The server environment the app talks to, from the URL mode in force.
 */
public class EnvUtils {

    private static final String TAG = "EnvUtils";

    /** True while a mode other than the default (a test server) is in force. */
    public static volatile boolean isTestEnv;

    /** Re-reads the environment after {@link UrlConfig#currentMode} changed. */
    public static void refresh(Context context) {
        isTestEnv = UrlConfig.currentMode != UrlConfig.DEFAULT_MODE;
        Log.i(TAG, context.getPackageName() + " mode " + UrlConfig.currentMode + (isTestEnv ? " (test)" : ""));
    }
}
