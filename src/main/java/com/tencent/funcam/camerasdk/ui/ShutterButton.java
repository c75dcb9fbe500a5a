/*
 * ImageView shutter that passes press changes, clicks, long clicks and touches on a disabled
 * button to one ShutterButtonListener. Clicks, long clicks and disabled touches reach the listener
 * only while the view is VISIBLE. Press changes are reported only when the pressed state actually
 * flips.
 */
package com.tencent.funcam.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ShutterButton extends ImageView {
    private static final String TAG = ShutterButton.class.getSimpleName();
    private boolean touchEnabled = true;
    private ShutterButtonListener listener;
    private boolean wasPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShutterButtonListener(ShutterButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false drops the whole gesture, so no press-state, click or disabled-touch
        // callback follows.
        if (!touchEnabled) {
            return false;
        }

        if (event != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // A disabled view still receives touches, so a down on a disabled, visible button
                // is reported once per gesture before the normal handling.
                if (!isEnabled() && listener != null && getVisibility() == View.VISIBLE) {
                    listener.onDisabledTouch();
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        // A press is reported at once. A release is posted to the view's message queue, so it
        // reaches the listener after the current drawable-state update finishes.
        if (pressed != wasPressed) {
            if (!pressed) {
                post(new Runnable() {
                    public void run() {
                        notifyPressed(pressed);
                    }
                });
            } else {
                notifyPressed(pressed);
            }
            wasPressed = pressed;
        }
    }

    private void notifyPressed(boolean pressed) {
        if (listener != null) {
            listener.onPressedChanged(pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        // The superclass runs first, so any OnClickListener set on the view is called before
        // onShutterClick.
        if (listener != null && getVisibility() == View.VISIBLE) {
            listener.onShutterClick();
        }
        return result;
    }

    @Override
    public boolean performLongClick() {
        boolean result = super.performLongClick();
        if (listener != null && getVisibility() == View.VISIBLE) {
            listener.onShutterLongClick();
        }
        return result;
    }

    public interface ShutterButtonListener {
        void onPressedChanged(boolean pressed);

        void onShutterClick();

        void onShutterLongClick();

        void onDisabledTouch();
    }

}
