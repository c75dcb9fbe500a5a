package com.tencent.funcam.common.view;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows the app's activity in front, for views that need a window to show in.
 */
public class ActivityViewUtil {

    private static WeakReference<Activity> sResumed = new WeakReference<>(null);

    public static void onActivityResumed(Activity activity) {
        sResumed = new WeakReference<>(activity);
    }
}
