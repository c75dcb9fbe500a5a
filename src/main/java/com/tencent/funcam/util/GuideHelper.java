package com.tencent.funcam.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the camera's user guide once per install: a dimmed layer over the screen that a tap
 * closes.
 */
public class GuideHelper {

    public interface Listener {
        void onGuideClosed();
    }

    private static final String KEY_GUIDE_SHOWN = "pref_key_guide_shown";

    /** Does nothing when the guide was shown before. */
    public static void show(Activity activity, final Listener listener) {
        if (PrefUtils.getPreferences().getBoolean(KEY_GUIDE_SHOWN, false)) {
            return;
        }
        PrefUtils.getPreferences().edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View layer = new View(activity);
        layer.setBackgroundColor(0x99000000);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(layer);
                if (listener != null) {
                    listener.onGuideClosed();
                }
            }
        });
        content.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
