package com.tencent.base.ui;

import android.view.MotionEvent;

/**
 * Sees the touch events that reach the host activity; returning true consumes the event.
 */
public interface TouchCallback {
    boolean onTouchEvent(MotionEvent event);
}
