package com.tencent.funcam.filter;

import android.opengl.GLES20;

import com.tencent.ttpic.filter.BeautyParam;
import com.tencent.ttpic.filter.VideoFilter;

/**
 * Renders the video filter apart from FilterManager, on a frame scaled to the face-detection size,
 * into its own texture; FilterManager draws that output over the filtered frame.
 */
public class FilterHelper {
    VideoFilter videoFilter;
    volatile boolean paused;
    final BeautyParam beautyParam = new BeautyParam();
    int outputWidth;
    int outputHeight;
    private int outputTexture;

    /**
     * The output texture, made on first use on the GL thread; 0 while paused or with no filter.
     */
    public int getOutput() {
        if (paused || videoFilter == null || outputWidth <= 0 || outputHeight <= 0) {
            return 0;
        }
        if (outputTexture == 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            outputTexture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        return outputTexture;
    }

    public void release() {
        if (outputTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{outputTexture}, 0);
            outputTexture = 0;
        }
        videoFilter = null;
    }

    public void setSize(int previewWidth, int previewHeight, double faceDetScale) {
        outputWidth = (int) (previewWidth * faceDetScale);
        outputHeight = (int) (previewHeight * faceDetScale);
    }

    public void setVideoFilter(VideoFilter filter) {
        videoFilter = filter;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setBeautyParam(int type, int value) {
        beautyParam.setValue(type, value);
    }
}
