// Stands in for the WNS SDK's log (com.tencent.wns.debug): a working replacement that writes to
// android.util.Log.
package com.tencent.wns.debug;

import android.util.Log;

public class WnsLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
