// Stands in for the WNS client SDK's log (com.tencent.wns.client.WnsClientLog): a working
// replacement that writes to android.util.Log.
package com.tencent.wns.client;

import android.util.Log;

public class WnsClientLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
