/*
 * A FrameLayout root for the camera screen; on attaching to a window, it calls
 * FerrariApplication.printTimeCostFromAppOnCreate with a label naming this callback, and only then
 * does the superclass attach handling.
 */
package com.tencent.funcam.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.funcam.FerrariApplication;

public class CameraRootView extends FrameLayout {
    private static final String TAG = CameraRootView.class.getSimpleName();

    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        FerrariApplication.printTimeCostFromAppOnCreate("CameraRootView.onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
