/*
 * A GL camera preview that installs a CameraFilterRenderer as its filter, with one constructor
 * that passes a token and material view to it, and forwards aspect ratio and YUV input settings to
 * that renderer.
 */
package com.tencent.funcam.camerasdk.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint({"NewApi"})
public class CameraPreview_23 extends GLCameraPreview {
    protected static String TAG = CameraPreview_23.class.getSimpleName();
    private volatile boolean frameDrawn;

    public CameraPreview_23(Context context) {
        super(context);
        this.filter = new CameraFilterRenderer();
    }

    public CameraPreview_23(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.filter = new CameraFilterRenderer();
    }

    public CameraPreview_23(Context context, int token, int materialView) {
        super(context);
        this.filter = new CameraFilterRenderer(token, materialView);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        this.frameDrawn = false;
        super.onDrawFrame(gl);
    }

    public void setAspectRatio(double ratio) {
        this.filter.setAspectRatio(ratio);
    }

    // Queued onto the GL thread so the renderer switches input mode between frames, never during a
    // draw; the cast relies on the constructors here installing a CameraFilterRenderer.
    public void setUseYuvImage(final boolean useYuvImage) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ((CameraFilterRenderer) CameraPreview_23.this.filter).setUseYuvImage(useYuvImage);
            }
        });
    }
}
