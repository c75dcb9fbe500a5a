// Stands in for the XG push SDK's device check (com.tencent.android.util): a plain stand-in;
// Xiaomi push is taken as supported on a device made by Xiaomi.
package com.tencent.android.util;

import android.os.Build;

public class DeviceChecker {
    public static boolean isSupported() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
