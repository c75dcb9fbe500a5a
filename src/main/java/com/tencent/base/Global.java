package com.tencent.base;

import android.content.Context;

/**
 * The base layer's global state: the application context handed to {@link BaseSdk#init}.
 */
public class Global {
    private static Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
