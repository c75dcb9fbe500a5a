/*
 * A static field keeps the last flagged toast. Showing another flagged toast cancels that one
 * first and takes its place. Unflagged toasts neither cancel the recorded toast nor get recorded.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast with a fluent set-up. A flagged toast replaces the flagged one still on screen instead
 * of queueing behind it.
 */
public class MessageToast {
    private static Toast sShowing;

    private final Toast toast;
    /**
     * False unless setFlag is called, so a plain toast queues as usual.
     */
    private boolean flag;

    private MessageToast(Toast toast) {
        this.toast = toast;
    }

    public static MessageToast makeText(Context context, int resId, int duration) {
        return new MessageToast(Toast.makeText(context, resId, duration));
    }

    public static MessageToast makeText(Context context, String text, int duration) {
        return new MessageToast(Toast.makeText(context, text, duration));
    }

    public MessageToast setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public MessageToast setGravity(int gravity) {
        // Both offsets are 0, so the toast sits exactly at the gravity position.
        toast.setGravity(gravity, 0, 0);
        return this;
    }

    public void show() {
        if (flag) {
            if (sShowing != null) {
                sShowing.cancel();
            }
            sShowing = toast;
        }
        toast.show();
    }
}
