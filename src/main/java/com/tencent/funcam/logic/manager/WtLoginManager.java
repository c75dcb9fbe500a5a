package com.tencent.funcam.logic.manager;

import android.content.Context;

import com.tencent.funcam.util.PrefUtils;
import com.tencent.funcam.util.SignatureUtil;

/**
 * Keeps the app signature that sign-in presents up to date.
 */
public class WtLoginManager {

    public interface SignatureListener {
        void onSignatureUpdated(String signature);
    }

    public static final String KEY_SIGNATURE = "pref_key_wtlogin_signature";

    private static final WtLoginManager sInstance = new WtLoginManager();

    public static WtLoginManager getInstance() {
        return sInstance;
    }

    /**
     * Reads the installed package's signature and saves it for sign-in; the listener, when
     * given, is told the new signature.
     */
    public void updateSignature(SignatureListener listener, Context context) {
        String signature = SignatureUtil.getSignature(context);
        PrefUtils.getPreferences().edit().putString(KEY_SIGNATURE, signature).apply();
        if (listener != null) {
            listener.onSignatureUpdated(signature);
        }
    }
}
