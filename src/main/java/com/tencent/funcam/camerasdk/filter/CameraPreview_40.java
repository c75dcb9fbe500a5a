/*
 * A GL camera preview that installs a VideoFilterRenderer and forwards recording, pause, blur and
 * black-screen settings to it. Setters that change the renderer are queued with queueEvent so they
 * run on the GL thread between frames, while aspect ratio and the input surface texture are
 * reached directly from the calling thread.
 */
package com.tencent.funcam.camerasdk.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.tencent.ttpic.recorder.VideoRecorder;

import javax.microedition.khronos.opengles.GL10;

public class CameraPreview_40 extends GLCameraPreview {
    private static final String TAG = CameraPreview_40.class.getSimpleName();
    private Object lock = new Object();
    private CaptureListener captureListener;

    public interface CaptureListener {

    }

    public CameraPreview_40(Context context) {
        super(context);
        this.filter = new VideoFilterRenderer();
    }

    public CameraPreview_40(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.filter = new VideoFilterRenderer();
    }

    /**
     * The instanceof check makes this do nothing if the filter field holds another renderer type.
     */
    public void setRecorder(final VideoRecorder recorder) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (CameraPreview_40.this.filter instanceof VideoFilterRenderer) {
                    ((VideoFilterRenderer) CameraPreview_40.this.filter).setRecorder(recorder);
                }
            }
        });
    }

    public void setVideoFilterIsPaused(final boolean isPause) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (CameraPreview_40.this.filter instanceof VideoFilterRenderer) {
                    ((VideoFilterRenderer) CameraPreview_40.this.filter).setVideoFilterPaused(isPause);
                }
            }
        });
    }

    public void setCaptureListener(CaptureListener listener) {
        this.captureListener = listener;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
    }

    /**
     * Throws ClassCastException if filter holds another renderer type.
     */
    public SurfaceTexture getInputSurfaceTexture() {
        return ((VideoFilterRenderer) this.filter).getInputSurfaceTexture();
    }

    /**
     * Unlike setRecorder, this casts without checking, so another renderer type would throw on the
     * GL thread.
     */
    public void setupBlurStatus(final boolean isOn) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ((VideoFilterRenderer) filter).setBlurEnabled(isOn);
            }
        });
    }

    public void setupBlackStatus(final boolean isOn) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ((VideoFilterRenderer) filter).setBlackEnabled(isOn);
            }
        });
    }

    public void setAspectRatio(double ratio) {
        this.filter.setAspectRatio(ratio);
    }

    /**
     * Forces a square size; setLayoutParams, which requests a new layout, is called only when
     * width or height differs, and the view must already have layout params or this throws.
     */
    private void setLayoutSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width != size || params.height != size) {
            params.width = size;
            params.height = size;
            setLayoutParams(params);
        }
    }
}
