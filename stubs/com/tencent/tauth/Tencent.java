// QQ open SDK (com.tencent.tauth): plain stand-in. No QQ app runs here: a share to QQ or Qzone is
// accepted as QQ accepts it, and QQ's answer (done) comes back the way QQ's reply does, as result
// data handed to c.a, which tells the share's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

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

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(REQUEST_QZONE_SHARE, params, listener);
    }

    private void send(int requestCode, Bundle params, IUiListener listener) {
        c.pending = listener;
        final Intent data = new Intent()
                .putExtra(c.KEY_REQUEST, requestCode)
                .putExtra(c.KEY_RESULT, c.RESULT_COMPLETE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                c.a(data, null);
            }
        });
    }
}
