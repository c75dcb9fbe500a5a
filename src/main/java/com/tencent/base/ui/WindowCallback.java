package com.tencent.base.ui;

/**
 * Told when the host activity's window gains or loses focus.
 */
public interface WindowCallback {
    void onWindowFocusChanged(boolean hasFocus);
}
