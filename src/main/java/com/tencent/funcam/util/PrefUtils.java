/*
 * Caches the default SharedPreferences of the AppContext context. getPreferences initialises the
 * cache on first use, so calling init beforehand is optional.
 */
package com.tencent.funcam.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences.
 */
public class PrefUtils {
    private static SharedPreferences sPreferences;

    public static void init() {
        sPreferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    public static SharedPreferences getPreferences() {
        if (sPreferences == null) {
            init();
        }
        return sPreferences;
    }
}
