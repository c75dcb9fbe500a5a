package com.tencent.base.ui;

import android.util.Log;

/**
 * Log of the base UI layer.
 */
public class BaseLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
