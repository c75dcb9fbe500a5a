package com.tencent.funcam.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws the camera picture unfiltered from FilterManager's shared texture, turned and flipped as
 * the camera needs, while the filters are still being built.
 */
public class FxHelper {
    private int texture;
    final float[] transform = new float[16];

    public FxHelper() {
        Matrix.setIdentityM(transform, 0);
    }

    public void init(int sharedTexture) {
        texture = sharedTexture;
    }

    public void drawFrame() {
        if (texture == 0) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** A flip of 180 mirrors that axis; any other value leaves it. */
    public void setRotationAndFlip(int rotation, int flipH, int flipV) {
        Matrix.setRotateM(transform, 0, rotation, 0, 0, 1);
        Matrix.scaleM(transform, 0, flipH == 180 ? -1 : 1, flipV == 180 ? -1 : 1, 1);
    }
}
