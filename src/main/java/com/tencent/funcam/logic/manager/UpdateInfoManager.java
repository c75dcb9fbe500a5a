package com.tencent.funcam.logic.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.funcam.FerrariApplication;
import com.tencent.funcam.util.PrefUtils;

/**
 * Tells whether this start is the first after an app update: the version last started is kept
 * in the preferences, and a different current version gives an {@link UpdateInfo}.
 */
public class UpdateInfoManager {
    private static final String KEY_LAST_VERSION = "pref_key_last_version_name";
    private static final UpdateInfoManager sInstance = new UpdateInfoManager();

    private UpdateInfo updateInfo;

    public static class UpdateInfo {
        public String content;
    }

    public static UpdateInfoManager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        SharedPreferences prefs = PrefUtils.getPreferences();
        String last = prefs.getString(KEY_LAST_VERSION, "");
        String current = FerrariApplication.getVersionName();
        updateInfo = null;
        if (!TextUtils.isEmpty(last) && !last.equals(current)) {
            updateInfo = new UpdateInfo();
            updateInfo.content = last + " -> " + current;
        }
        prefs.edit().putString(KEY_LAST_VERSION, current).apply();
    }

    /** The update this start follows, or null. */
    public synchronized UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
