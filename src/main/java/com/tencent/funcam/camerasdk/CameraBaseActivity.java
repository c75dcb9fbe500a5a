package com.tencent.funcam.camerasdk;

import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.funcam.module.ActivityBase;

/**
 * Base of the camera screens: full screen, and the screen stays on while the camera shows.
 */
public abstract class CameraBaseActivity extends ActivityBase {

    /** When the subclass started creating the screen; the camera-open time counts from it. */
    protected long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }
}
