/*
 * Reads the "channel" string from the application's meta-data bundle through PackageManager,
 * giving "" when the package, the bundle or the key is missing.
 */
package com.tencent.funcam.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel, from the manifest's "channel" meta-data; "" when there is none.
 */
public class ChannelUtil {
    public static String getChannelId(Context context) {
        try {
            // Without GET_META_DATA, info.metaData would be null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // getString also returns null when the value stored under the key is not a string.
            String channel = info.metaData == null ? null : info.metaData.getString("channel");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
