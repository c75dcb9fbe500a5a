// QQ open SDK (com.tencent.tauth, obfuscated name kept as the app calls it): plain stand-in.
// a(data, listener) reads QQ's result data, as it reaches the app's onActivityResult, and tells
// the listener, or with none, the listener of the share that is waiting for it.
package com.tencent.tauth;

import android.content.Intent;

public final class c {
    static final String KEY_REQUEST = "qq_request";
    static final String KEY_RESULT = "qq_result";
    static final String RESULT_COMPLETE = "complete";
    static final String RESULT_CANCEL = "cancel";
    static final String RESULT_ERROR = "error";

    static IUiListener pending;

    private c() {
    }

    public static boolean a(Intent data, IUiListener listener) {
        if (listener == null) {
            listener = pending;
        }
        pending = null;
        if (data == null || listener == null || !data.hasExtra(KEY_RESULT)) {
            return false;
        }
        String result = data.getStringExtra(KEY_RESULT);
        if (RESULT_COMPLETE.equals(result)) {
            listener.onComplete(data.getIntExtra(KEY_REQUEST, 0));
        } else if (RESULT_CANCEL.equals(result)) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(-1, result));
        }
        return true;
    }
}
