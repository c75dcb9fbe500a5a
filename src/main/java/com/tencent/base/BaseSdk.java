package com.tencent.base;

import android.content.Context;

/**
 * Set-up of the base layer the WNS code runs on: keeps the application context (read back through
 * {@link Global#getContext()}) and the host's callback.
 */
public class BaseSdk {
    private static HostCallback sHostCallback;

    public interface HostCallback {
        void onCrashReportUserId(String uid);

        void showDialog(String title, String msg);

        void showNotification(String title, String msg);

        int getIconResId();

        ExtraConfig getExtraConfig();
    }

    /** Extra settings a host may hand over; none are read yet. */
    public interface ExtraConfig {
    }

    public static void init(Context context, HostCallback callback) {
        Global.init(context);
        sHostCallback = callback;
    }
}
