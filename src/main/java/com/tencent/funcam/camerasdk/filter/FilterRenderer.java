package com.tencent.funcam.camerasdk.filter;

import android.opengl.GLES20;

import com.tencent.ttpic.model.FilterParam;

/**
 * Draws the camera picture for a GLCameraPreview: the picture keeps its aspect ratio (width over
 * height, 0 to fill the view) and is centred in the view. Calls come on the GL thread, except
 * setAspectRatio.
 */
public abstract class FilterRenderer {
    private final FilterParam filterParam = new FilterParam();
    int viewWidth;
    int viewHeight;
    volatile double aspectRatio;
    boolean inited;

    public void init() {
        inited = true;
    }

    public void release() {
        inited = false;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void draw(int viewWidth, int viewHeight) {
        int width = viewWidth;
        int height = viewHeight;
        if (aspectRatio > 0 && height > 0) {
            if ((double) width / height > aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
        }
        GLES20.glViewport((viewWidth - width) / 2, (viewHeight - height) / 2, width, height);
        drawFrame();
    }

    /** Draws one frame into the viewport draw has set. */
    protected abstract void drawFrame();

    public FilterParam getFilterParam() {
        return filterParam;
    }

    public void setSmoothLevel(int level) {
        filterParam.smoothLevel = level;
    }

    public void setAspectRatio(double ratio) {
        aspectRatio = ratio;
    }
}
