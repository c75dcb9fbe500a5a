package com.tencent.funcam.logic.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.PrefUtils;

/**
 * Compares the installed version with the one the last launch saw and says whether this is the
 * first launch, an upgrade or a normal launch.
 */
public class VersionManager {

    public interface VersionListener {
        /**
         * setVersionErrCode compares version codes, jsetVersionErrCode version names: 0 when
         * none was saved (first launch), 1 when it changed (upgrade), 2 when it is the same.
         * fetchVersionErrCode is 0: the installed version is the one in force.
         */
        void onVersionResult(int setVersionErrCode, int jsetVersionErrCode, int fetchVersionErrCode);
    }

    public static final int FIRST_LAUNCH = 0;
    public static final int UPGRADE = 1;
    public static final int NORMAL = 2;

    private static final String KEY_VERSION_CODE = "pref_key_version_code";
    private static final String KEY_VERSION_NAME = "pref_key_version_name";

    private static final VersionManager sInstance = new VersionManager();

    private volatile VersionListener listener;

    public static VersionManager getInstance() {
        return sInstance;
    }

    public void setListener(VersionListener listener) {
        this.listener = listener;
    }

    /**
     * The check runs on TaskManager after the job in hand, so a listener set right after this
     * call still gets the result. The versions seen are saved for the next launch.
     */
    public void checkVersions() {
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.getContext();
                SharedPreferences prefs = PrefUtils.getPreferences();
                int code = AppStateUtil.getVersionCode(context);
                String name = AppStateUtil.getVersionName(context);
                int setResult = !prefs.contains(KEY_VERSION_CODE) ? FIRST_LAUNCH
                        : prefs.getInt(KEY_VERSION_CODE, 0) != code ? UPGRADE : NORMAL;
                int jsetResult = !prefs.contains(KEY_VERSION_NAME) ? FIRST_LAUNCH
                        : !name.equals(prefs.getString(KEY_VERSION_NAME, "")) ? UPGRADE : NORMAL;
                prefs.edit().putInt(KEY_VERSION_CODE, code).putString(KEY_VERSION_NAME, name).apply();
                VersionListener l = listener;
                if (l != null) {
                    l.onVersionResult(setResult, jsetResult, 0);
                }
            }
        });
    }
}
