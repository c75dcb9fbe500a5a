/*
 * A GLSurfaceView that acts as its own renderer, drawing camera frames through the FilterRenderer
 * held in filter, which the subclasses install. Construction sets up an OpenGL ES 2 context with
 * RGBA8888 and on-demand rendering. The GL thread then calls onSurfaceCreated to rebuild the
 * filter, onSurfaceChanged to pass on the size, and onDrawFrame to draw through the filter or
 * clear to black. Settings from other threads are queued to the GL thread, and filter and effect
 * indices are read under a lock shared by all instances.
 */
package com.tencent.funcam.camerasdk.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.tencent.funcam.util.CollectionUtils;
import com.tencent.ttpic.model.FilterParam;
import com.tencent.util.DeviceConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLCameraPreview extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = GLCameraPreview.class.getSimpleName();
    private static final Object lock = new Object();
    FilterRenderer filter;
    protected RendererListener listener = null;
    /**
     * Fallback size until onSurfaceChanged supplies the real one; draw uses these values.
     */
    private int viewWidth = 320;
    private int viewHeight = 480;
    float[] matrix = new float[16];
    protected boolean ready = false;
    int filterId = 0;
    int effectIndex = 0;
    volatile boolean renderPending = false;
    /**
     * Set true after every frame, whichever branch ran.
     */
    volatile boolean frameDone = true;
    /**
     * Until this is true, each frame is cleared to opaque black instead of being drawn through the
     * filter.
     */
    boolean filterActive = false;

    public interface RendererListener {
        void onCreated();

        void onSizeChanged(int width, int height);

        void onFrameDrawn();
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public GLCameraPreview(Context context) {
        super(context);
        configure();
    }

    public GLCameraPreview(Context context, AttributeSet set) {
        super(context, set);
        configure();
    }

    /**
     * The version and config must be set before setRenderer, and the render mode after it, or
     * GLSurfaceView throws. The surface format matches the 8-bit RGBA config with no depth or
     * stencil.
     */
    private void configure() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    public void setListener(RendererListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // some older GPUs are flagged as low end
        if (DeviceConfig.getInstance().needsGpuCheck()) {
            // The renderer name is lowercased so the substring pairs match regardless of case; a
            // match marks the device as having a low-end GPU.
            String renderer = gl.glGetString(GL10.GL_RENDERER).toLowerCase();
            if ((renderer.contains("adreno") && renderer.contains("200")) || (renderer.contains("sgx") && renderer.contains("530"))) {
                DeviceConfig.getInstance().setLowEndGpu(true);
            }
        }
        // Each surface creation brings a new GL context, so the filter is released and initialized
        // again here on the GL thread; filter must be set by now or this throws.
        this.filter.release();
        this.filter.init();
        CollectionUtils.init();
        if (this.listener != null) {
            this.listener.onCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        if (this.filter != null) {
            this.filter.setViewSize(width, height);
        }
        if (this.listener != null) {
            this.listener.onSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (this.filterActive) {
            if (this.filter != null) {
                this.filter.draw(this.viewWidth, this.viewHeight);
            }
        } else {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // glFinish blocks until the clear has completed, before the frame is marked done.
            GLES20.glFinish();
        }
        this.frameDone = true;
    }

    public FilterParam getFilterParam() {
        return this.filter.getFilterParam();
    }

    /**
     * Levels outside 1 to 5 are dropped without any call, and accepted ones are applied on the GL
     * thread; for example 0 or 6 are ignored and 3 is queued.
     */
    public void setSmoothLevel(final int level) {
        if (level > 0 && level <= 5) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    GLCameraPreview.this.filter.setSmoothLevel(level);
                }
            });
        }
    }

    /**
     * The lock is static, so reads here are serialized with those on every preview instance.
     */
    public int getFilterId() {
        synchronized (lock) {
            return this.filterId;
        }
    }

    public int getEffectIndex() {
        synchronized (lock) {
            return this.effectIndex;
        }
    }
}
