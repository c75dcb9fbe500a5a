package com.tencent.funcam.wns;

import com.tencent.funcam.util.PrefUtils;

/**
 * The WNS user of this install: the uid that the last successful auth handed back.
 */
public class AccountHelper {
    static final String KEY_UID = "pref_key_wns_uid";
    private static final AccountHelper sInstance = new AccountHelper();

    public static AccountHelper getInstance() {
        return sInstance;
    }

    /** The known uid, or "" before any auth succeeded. */
    public String getUserId() {
        return PrefUtils.getPreferences().getString(KEY_UID, "");
    }
}
