// QQ open SDK (com.tencent.tauth): plain stand-in. A share to QQ or Qzone starts QQShareActivity
// (standing in for QQ) for a result with REQUEST_QQ_SHARE or REQUEST_QZONE_SHARE; QQ's answer comes
// back to the activity's onActivityResult, whose handler passes the data to c.a, which tells the
// share's listener, waiting in c.pending.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
        send(activity, REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, REQUEST_QZONE_SHARE, params, listener);
    }

    private void send(Activity activity, int requestCode, Bundle params, IUiListener listener) {
        c.pending = listener;
        activity.startActivityForResult(new Intent(activity, QQShareActivity.class).putExtras(params)
                .putExtra(c.KEY_REQUEST, requestCode), requestCode);
    }
}
