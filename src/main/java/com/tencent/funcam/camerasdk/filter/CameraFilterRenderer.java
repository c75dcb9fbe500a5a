package com.tencent.funcam.camerasdk.filter;

import android.opengl.GLES20;

/**
 * Draws the preview frames the camera hands over as a texture, and keeps the YUV-image switch the
 * preview sets. The token and material view name the material the renderer draws for.
 */
public class CameraFilterRenderer extends FilterRenderer {
    final int token;
    final int materialView;
    volatile boolean useYuvImage;

    public CameraFilterRenderer() {
        this(0, 0);
    }

    public CameraFilterRenderer(int token, int materialView) {
        this.token = token;
        this.materialView = materialView;
    }

    public void setUseYuvImage(boolean useYuvImage) {
        this.useYuvImage = useYuvImage;
    }

    @Override
    protected void drawFrame() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
