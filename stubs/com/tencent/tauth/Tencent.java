// QQ open SDK (com.tencent.tauth): plain stand-in. A share to QQ or Qzone starts QQShareActivity
// (standing in for QQ) for a result with REQUEST_QQ_SHARE or REQUEST_QZONE_SHARE; QQ's answer comes
// back to the activity's onActivityResult, whose handler passes the data to handleResultData,
// which tells the share's listener, waiting in pending.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    static final String KEY_REQUEST = "qq_request";
    static final String KEY_RESULT = "qq_result";
    static final String RESULT_COMPLETE = "complete";
    static final String RESULT_CANCEL = "cancel";

    public static final String KEY_TYPE = "req_type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_TARGET_URL = "targetUrl";
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String KEY_VIDEO_PATH = "videoPath";
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_IMAGE = 5;
    public static final int TYPE_VIDEO = 4;

    private static IUiListener pending;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, REQUEST_QZONE_SHARE, params, listener);
    }

    private void send(Activity activity, int requestCode, Bundle params, IUiListener listener) {
        pending = listener;
        activity.startActivityForResult(new Intent(activity, QQShareActivity.class).putExtras(params)
                .putExtra(KEY_REQUEST, requestCode), requestCode);
    }

    /**
     * Reads QQ's result data, as it reaches the app's onActivityResult, and tells the listener, or
     * with none, the listener of the share that is waiting for it.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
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
