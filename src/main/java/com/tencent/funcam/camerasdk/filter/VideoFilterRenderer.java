package com.tencent.funcam.camerasdk.filter;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.tencent.ttpic.recorder.VideoRecorder;

/**
 * Draws the camera's SurfaceTexture through the video filter, or black while blacked out. It keeps
 * the pause and blur switches the preview sets and the recorder the preview hands it.
 */
public class VideoFilterRenderer extends FilterRenderer {
    private volatile SurfaceTexture inputSurfaceTexture;
    VideoRecorder recorder;
    boolean videoFilterPaused;
    boolean blurEnabled;
    boolean blackEnabled;

    @Override
    public void init() {
        super.init();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        inputSurfaceTexture = new SurfaceTexture(textures[0]);
    }

    @Override
    public void release() {
        super.release();
        if (inputSurfaceTexture != null) {
            inputSurfaceTexture.release();
            inputSurfaceTexture = null;
        }
    }

    /** Null until init has run on the GL thread. */
    public SurfaceTexture getInputSurfaceTexture() {
        return inputSurfaceTexture;
    }

    public void setRecorder(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    public void setVideoFilterPaused(boolean paused) {
        videoFilterPaused = paused;
    }

    public void setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
    }

    public void setBlackEnabled(boolean enabled) {
        blackEnabled = enabled;
    }

    @Override
    protected void drawFrame() {
        if (inputSurfaceTexture != null) {
            inputSurfaceTexture.updateTexImage();
        }
        if (blackEnabled) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
