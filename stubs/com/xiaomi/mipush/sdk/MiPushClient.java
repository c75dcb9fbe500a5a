// Stands in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk.MiPushClient): a plain
// stand-in. Registering with an app id and key gives this install a registration id, kept in the
// stand-in's own preferences until it unregisters.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class MiPushClient {
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || getRegId(context) != null) {
            return;
        }
        store(context).edit().putString(KEY_REG_ID, UUID.randomUUID().toString()).commit();
    }

    public static void unregisterPush(Context context) {
        store(context).edit().remove(KEY_REG_ID).commit();
    }

    /** The registration id, or null while not registered. */
    public static String getRegId(Context context) {
        return store(context).getString(KEY_REG_ID, null);
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("mipush_client", Context.MODE_PRIVATE);
    }
}
