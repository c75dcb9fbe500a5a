package com.tencent.funcam.util;

import android.content.Context;

/**
 * Holds the application context that FerrariApplication hands over at start.
 */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
