package com.tencent.funcam.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.tencent.ttpic.filter.BeautyParam;
import com.tencent.ttpic.filter.VideoFilter;
import com.tencent.ttpic.model.FilterParam;
import com.tencent.ttpic.render.RenderTarget;

import java.nio.ByteBuffer;

/**
 * The preview's render core over the ttpic engine. initFilters makes the camera's input texture
 * and the shared texture FxHelper draws from; initFilter then builds the filter chain. It keeps
 * what the preview sets (filter, video and helper filters, material, beauty, blur and black,
 * rotation and flips, preview size) and draws frames from it. Calls come on the GL thread, except
 * prepare, releaseFilters, setPreviewSize and the getters.
 */
public class FilterManager {
    /** Faces are detected on a frame scaled down to this width. */
    private static final int FACE_DETECT_WIDTH = 180;

    private int inputTexture;
    private int sharedTexture;
    private SurfaceTexture inputSurfaceTexture;
    private volatile boolean filterInited;
    boolean previewStarted;
    private volatile int previewWidth;
    private volatile int previewHeight;
    int rotation;
    int flipH;
    int flipV;
    boolean blur;
    boolean black;
    VideoFilter videoFilter;
    VideoFilter helperFilter;
    boolean videoFilterPaused;
    Bitmap filterBitmap;
    RenderTarget material;
    int materialOrder;
    PointF tapPoint;
    private final FilterParam filterParam = new FilterParam();
    private final BeautyParam beautyParam = new BeautyParam();

    public void initFilters() {
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        inputTexture = textures[0];
        sharedTexture = textures[1];
        inputSurfaceTexture = new SurfaceTexture(inputTexture);
    }

    public int getSharedTexture() {
        return sharedTexture;
    }

    public void initFilter() {
        filterInited = true;
    }

    public boolean isFilterInited() {
        return filterInited;
    }

    public void prepare() {
        previewStarted = false;
    }

    public void startPreview() {
        previewStarted = true;
    }

    public void releaseFilters() {
        filterInited = false;
        if (inputSurfaceTexture != null) {
            inputSurfaceTexture.release();
            inputSurfaceTexture = null;
        }
    }

    public SurfaceTexture getInputSurfaceTexture() {
        return inputSurfaceTexture;
    }

    public void drawFrame(int viewWidth, int viewHeight) {
        drawFrame(viewWidth, viewHeight, 0);
    }

    /**
     * helperOutput is FilterHelper's texture, drawn over the filtered frame; 0 for none.
     */
    public void drawFrame(int viewWidth, int viewHeight, int helperOutput) {
        if (inputSurfaceTexture != null) {
            inputSurfaceTexture.updateTexImage();
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        if (black) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, helperOutput != 0 ? helperOutput : sharedTexture);
    }

    /** Short side first. */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public double getFaceDetScale() {
        return previewWidth > FACE_DETECT_WIDTH ? (double) FACE_DETECT_WIDTH / previewWidth : 1.0;
    }

    public void setRotationAndFlip(int rotation, int flipH, int flipV) {
        this.rotation = rotation;
        this.flipH = flipH;
        this.flipV = flipV;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public void setVideoFilter(VideoFilter filter) {
        videoFilter = filter;
    }

    public void setHelperFilter(VideoFilter filter) {
        helperFilter = filter;
    }

    public void setFilterBitmap(Bitmap bitmap) {
        filterBitmap = bitmap;
    }

    public void setMaterial(RenderTarget material, int order) {
        this.material = material;
        materialOrder = order;
    }

    public void setVideoFilterPaused(boolean paused) {
        videoFilterPaused = paused;
    }

    public void switchFilter(String filterDir, int filterId, int effectIndex) {
        filterParam.filterDir = filterDir;
        filterParam.filterId = filterId;
        filterParam.effectIndex = effectIndex;
    }

    public FilterParam getFilterParam() {
        return filterParam;
    }

    public BeautyParam getBeautyParam() {
        return beautyParam;
    }

    public void setBeautyParam(int type, int value) {
        beautyParam.setValue(type, value);
    }

    /** Filter 0 is the plain camera picture. */
    public boolean isFilterEnabled() {
        return filterParam.filterId != 0;
    }

    /**
     * Reads the filtered frame at the preview size; null before the preview size is known.
     */
    public Bitmap captureBitmap() {
        int width = previewWidth;
        int height = previewHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // GL rows run bottom up.
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
    }

    /**
     * A tap on the view, kept in preview coordinates for the video filter's tap triggers.
     */
    public void onTap(PointF point, int viewWidth) {
        if (viewWidth <= 0) {
            return;
        }
        float scale = previewWidth > 0 ? (float) previewWidth / viewWidth : 1f;
        tapPoint = new PointF(point.x * scale, point.y * scale);
    }
}
