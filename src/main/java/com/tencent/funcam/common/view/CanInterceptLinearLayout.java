/*
 * LinearLayout that swallows IllegalArgumentException from the platform touch handling and reports
 * the event as not handled or not intercepted. It can also be switched to intercept every touch,
 * so its children receive none. The switch is a plain field read on each onInterceptTouchEvent
 * call, so it takes effect from the next event.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CanInterceptLinearLayout extends LinearLayout {


    public CanInterceptLinearLayout(Context context) {
        super(context);
    }

    public CanInterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private boolean alwaysIntercept;

    public void setAlwaysIntercept(boolean alwaysIntercept) {
        this.alwaysIntercept = alwaysIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // ignored, the event is treated as not handled
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(alwaysIntercept){
            // Intercepting sends this event and the rest of the gesture to this layout's
            // onTouchEvent instead of to the children.
            return true;
        }
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ignored, the event is treated as not intercepted
        }
        return result;
    }
}
