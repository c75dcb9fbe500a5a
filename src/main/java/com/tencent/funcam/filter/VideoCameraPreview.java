/*
 * A GLSurfaceView that acts as its own renderer and draws camera frames through a FilterManager,
 * rendering only on request. Each frame that reaches the manager's input SurfaceTexture requests a
 * render. onDrawFrame clears to black until startRendering sets previewStarted. After that it
 * draws through the filters, or through fxHelper while the filters are set up lazily on the GL
 * thread. Most public setters pass their work to the GL thread with queueEvent, so filterManager
 * is driven from the render thread. A FilterHelper, when present, takes some settings directly.
 * Filter switches are merged under a static lock, and a short press without much movement becomes
 * a tap sent to the manager.
 */
package com.tencent.funcam.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.filter.QImage;
import com.tencent.funcam.FerrariApplication;
import com.tencent.funcam.camerasdk.filter.GLCameraPreview;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.CollectionUtils;
import com.tencent.funcam.util.StatReporter;
import com.tencent.ttpic.SdkInitializer;
import com.tencent.ttpic.camerabase.DeviceInstance;
import com.tencent.ttpic.config.BeautyConfig;
import com.tencent.ttpic.engine.EngineState;
import com.tencent.ttpic.engine.OrientationConfig;
import com.tencent.ttpic.filter.BeautyParam;
import com.tencent.ttpic.filter.VideoFilter;
import com.tencent.ttpic.model.FilterParam;
import com.tencent.ttpic.model.VideoMaterial;
import com.tencent.ttpic.render.RenderTarget;
import com.tencent.ttpic.util.FrameRateMonitor;
import com.tencent.ttpic.util.GlobalContext;
import com.tencent.ttpic.util.ListUtils;
import com.tencent.ttpic.util.VideoFilterUtil;
import com.tencent.util.DeviceConfig;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoCameraPreview extends GLSurfaceView implements GLSurfaceView.Renderer{

    private static final String TAG = VideoCameraPreview.class.getSimpleName();

    public VideoCameraPreview(Context context) {
        super(context);
        initGl();
    }

    public VideoCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGl();
    }

    /**
     * The client version and config chooser are set before setRenderer, because GLSurfaceView
     * rejects them once a renderer is set. The config is RGBA 8888 with no depth or stencil
     * buffer, and the holder format matches it.
     */
    private void initGl() {
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        this.setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        this.getHolder().setFormat(PixelFormat.RGBA_8888);
    }

    private GLCameraPreview.RendererListener listener;

    final FilterManager filterManager = new FilterManager();
    /**
     * Defaults used until onSurfaceChanged supplies the real surface size.
     */
    private int viewWidth = 320;
    private int viewHeight = 480;
    private String filterDir;
    private int filterId = 0;
    private int effectIndex = 0;
    /**
     * True while a switch task is queued. It is read and written under LOCK, together with
     * filterDir, filterId and effectIndex.
     */
    volatile boolean filterSwitching = false;
    /**
     * Static, so every instance shares this one lock.
     */
    private static final Object LOCK = new Object();
    /**
     * Set by startRendering; until then onDrawFrame only clears the screen to black.
     */
    private boolean previewStarted = false;
    private FilterHelper filterHelper;
    private QImage qImage = new QImage();

    /**
     * Cleared once the finger moves too far from touchDownPoint, so the following ACTION_UP is not
     * treated as a tap.
     */
    private boolean tapEnabled = true;
    private PointF touchDownPoint = new PointF();
    private FxHelper fxHelper = new FxHelper();
    private volatile boolean drawPending;
    private final boolean rendererEnabled = true;
    private FilterInitCallback filterInitCallback;

    /**
     * Runs on the GL thread each time a new EGL context is created, so filters and the input
     * texture are rebuilt here before the listener is told.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        FerrariApplication.printTimeCostFromAppOnCreate("VideoCameraPreview.onSurfaceCreated");
        long tm = System.currentTimeMillis();
        filterManager.initFilters();
        // Each camera frame that reaches the new input texture is drawn.
        filterManager.getInputSurfaceTexture().setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                requestRender();
            }
        });
        // fxHelper is bound to the manager's shared texture, which lets onDrawFrame show frames
        // through it before the filters are ready.
        fxHelper.init(filterManager.getSharedTexture());

        SdkInitializer.init();
        if (DeviceConfig.getInstance().needsGpuCheck()) {
            String name = gl10.glGetString(GL10.GL_RENDERER).toLowerCase();
            // && binds tighter than ||, so this reads as (adreno and 200) or (sgx and 530),
            // matched on the lower-cased renderer string.
            if (name.contains("adreno") && name.contains("200") || name.contains("sgx") && name.contains("530")) {
                DeviceConfig.getInstance().setLowEndGpu(true);
            }
        }
        FrameRateMonitor.init(GlobalContext.getContext());
        FrameRateMonitor.start();
        CollectionUtils.clear();
        if (listener != null) {
            listener.onCreated();
        }
    }

    /**
     * Takes one of three paths: black before the preview starts, filtered drawing once the filters
     * are ready, or a fxHelper frame while filter setup is queued.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        if(previewStarted)
        {
            if (filterManager.isFilterInited()) {
                // With a FilterHelper present, its output is given to the manager along with the
                // view size.
                if (filterHelper != null) {
                    filterManager.drawFrame(viewWidth, viewHeight, filterHelper.getOutput());
                } else {
                    filterManager.drawFrame(viewWidth, viewHeight);
                }
                // Blocks until the GPU has finished this frame's commands.
                GLES20.glFinish();
            } else {
                FerrariApplication.printTimeCostFromAppOnCreate("单独绘制帧数据");
                // Every frame drawn here queues one more setup task, so several tasks can pile up
                // before the first one runs.
                fxHelper.drawFrame();
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // The check is repeated inside the task so that only the first queued task
                        // runs initFilter; later ones just see the filters are ready.
                        if (!filterManager.isFilterInited()) {
                            long tm = System.currentTimeMillis();
                            filterManager.initFilter();
                            FerrariApplication.printTimeCostFromAppOnCreate("滤镜相关初始化完成");
                        }
                        // Every queued task that runs after setup has finished fires
                        // onFilterUpdated, so the callback may arrive more than once.
                        if (filterManager.isFilterInited() && filterInitCallback != null) {
                            filterInitCallback.onFilterUpdated();
                        }
                    }
                });
                // Keeps drawing without waiting for a camera frame, so the ready check runs again
                // on the next frame.
                requestRender();
            }
        } else {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glFinish();
            FerrariApplication.printTimeCostFromAppOnCreate("没有帧数据之前的绘制");
        }
        drawPending = false;
        FrameRateMonitor.onFrameDrawn();
        // Runs after every frame, including the black ones drawn before the preview starts.
        if (filterInitCallback != null) {
            filterInitCallback.onFilterReady();
        }
    }

    /**
     * prepare runs only while previewStarted is still false. startPreview is queued on the GL
     * thread on every call, and onFrameDrawn is then sent from that thread.
     */
    public void startRendering(final boolean needInitFilter) {
        if (!previewStarted) {
            filterManager.prepare();
        }

        previewStarted = true;

        queueEvent(new Runnable() {
            @Override
            public void run() {
                filterManager.startPreview();
                if (needInitFilter && listener != null) {
                    listener.onFrameDrawn();
                }
            }
        });
        requestRender();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // A FilterHelper is created at most once per surface, and only when ListUtils is ready and
        // not busy; onPause releases it so a later surface change can create it again.
        if (ListUtils.isReady() && filterHelper == null && !ListUtils.isBusy()) {
            filterHelper = new FilterHelper();
        }
        // The monitor holds this view only through a weak reference, so registering does not stop
        // the view from being collected.
        FrameRateMonitor.setListener(new WeakPreviewHolder(this));

        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    /**
     * Front camera: rotation 270 with no flips, except the two named device models, which get both
     * flips set to 180. Back camera: rotation 90 with only the vertical flip.
     */
    public void setRotationAndFlip(boolean frontCamera) {
        if (frontCamera) {
            String deviceModel = DeviceInstance.getInstance().getDeviceTypeName();
            if (!TextUtils.isEmpty(deviceModel) &&
                    (deviceModel.equalsIgnoreCase("MOTOROLA_Nexus_6") || deviceModel.equalsIgnoreCase("HUAWEI_Nexus_6P"))) {
                applyParams(270, 180, 180);
            } else {
                applyParams(270, 0, 0);
            }
        } else {
            applyParams(90, 0, 180);
        }
    }

    public void onFrameData(byte[] data, int width, int height) {

    }

    public double getFaceDetScale() {
        return filterManager.getFaceDetScale();
    }

    /**
     * The helper is released and cleared before GLSurfaceView pauses its render thread.
     */
    @Override
    public void onPause() {
        if (filterHelper != null) {
            filterHelper.release();
            filterHelper = null;
        }
        super.onPause();
    }

    public void setListener(GLCameraPreview.RendererListener listener) {
        this.listener = listener;
    }

    public void setFilterInitedCalback(FilterInitCallback callback) {
        filterInitCallback = callback;
    }

    public SurfaceTexture getInputSurfaceTexture() {
        return filterManager.getInputSurfaceTexture();
    }

    public void releaseFilters() {
        filterManager.releaseFilters();
    }

    public void setupBlurStatus(final boolean needBlur)
    {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                filterManager.setBlur(needBlur);
            }
        });
    }

    public void setupBlackStatus(final boolean needBlack) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                filterManager.setBlack(needBlack);
            }
        });
    }

    /**
     * The capture and the callback both run on the GL thread. The callback is skipped when no
     * bitmap comes back.
     */
    public void captureBitmap(final GLCameraPreview.BitmapCallback callback){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (filterManager != null) {
                    bitmap = filterManager.captureBitmap();
                }
                if (callback != null && bitmap != null) {
                    callback.onBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Sizes are put in portrait order, so 1280x720 and 720x1280 both reach setPreviewSize(720,
     * 1280). The helper is then sized from the preview size the manager reports, not from the
     * arguments.
     */
    public void updateSize(int width, int height) {
        int minSide = Math.min(width, height);
        int maxSide = Math.max(width, height);
        if (filterManager != null) {
            filterManager.setPreviewSize(minSide, maxSide);
        }
        if (filterHelper != null && filterManager != null) {
            filterHelper.setSize(filterManager.getPreviewWidth(), filterManager.getPreviewHeight(), filterManager.getFaceDetScale());
        }
    }

    /**
     * Makes the view square. The layout params are set again only when a side differs, which
     * avoids an extra layout pass.
     */
    private void setLayoutSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width != size || params.height != size) {
            params.width = size;
            params.height = size;
            setLayoutParams(params);
        }
    }

    /**
     * The VideoFilter is built on the calling thread, and a null material clears the filter. It
     * goes to the FilterHelper when one exists, otherwise to the manager on the GL thread, and the
     * stat is reported only for a valid filter.
     */
    public void setVideoFilter(final VideoMaterial filter) {
        final VideoFilter videoFilter;
        if (filter == null) {
            videoFilter = null;
        } else {
            videoFilter = VideoFilterUtil.createFilter(filter);
        }
        if (filterHelper != null) {
            filterHelper.setVideoFilter(videoFilter);
        } else {
            queueEvent(new Runnable() {
                public void run() {
                    filterManager.setVideoFilter(videoFilter);
                }
            });
        }
        if (VideoFilterUtil.isValidFilter(videoFilter)) {
            StatReporter.getInstance().report("camera.video.switch", 203, 8, System.currentTimeMillis());
        }
    }

    /**
     * Unlike setVideoFilter, this always goes to the manager's helper filter on the GL thread,
     * even when a FilterHelper exists.
     */
    public void setVideoHelpterFilter(final VideoMaterial filter) {
        final VideoFilter videoFilter;
        if (filter == null) {
            videoFilter = null;
        } else {
            videoFilter = VideoFilterUtil.createFilter(filter);
        }
        queueEvent(new Runnable() {
            public void run() {
                filterManager.setHelperFilter(videoFilter);
            }
        });
    }

    public void setFilterBitmap(final Bitmap bitmap)
    {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                filterManager.setFilterBitmap(bitmap);
            }
        });
        // Redraws so the new bitmap shows even if no camera frame arrives.
        requestRender();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setMaterial(final RenderTarget material, final int order)
    {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(material != null) {
                    // Runs inside the queued task, because only on the GL thread does
                    // eglGetCurrentContext return the renderer's context for the material to
                    // share.
                    material.setSharedContext(EGL14.eglGetCurrentContext());
                }
                filterManager.setMaterial(material, order);
            }
        });
    }

    /**
     * The FilterHelper is updated right away. The manager change and the EngineState reset run on
     * the GL thread, and pausing also disposes qImage on the calling thread.
     */
    public void setVideoFilterIsPaused(final boolean isVideoFilterIsPaused) {

        if (filterHelper != null) {
            filterHelper.setPaused(isVideoFilterIsPaused);
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {

                filterManager.setVideoFilterPaused(isVideoFilterIsPaused);
                EngineState.getInstance().reset();
            }
        });

        if (isVideoFilterIsPaused) {
            qImage.Dispose();
        }
    }

    /**
     * Only one switch is queued at a time. Later calls overwrite the directory, id and index, and
     * the queued task applies whatever is latest. A, B, C in quick succession may apply only C.
     */
    public void switchFilter(final String filterDir, int filterId, int effectIndex) {
        synchronized (LOCK) {
            this.filterDir = filterDir;
            this.filterId = filterId;
            this.effectIndex = effectIndex;
            if (!filterSwitching) {
                filterSwitching = true;
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        String filterDir;
                        int filterId;
                        int effectIndex;
                        // The task copies the latest values and clears the flag under the same
                        // lock. A switchFilter call made after the copy therefore queues a new
                        // task instead of being lost.
                        synchronized (LOCK) {
                            filterDir = VideoCameraPreview.this.filterDir;
                            filterId = VideoCameraPreview.this.filterId;
                            effectIndex = VideoCameraPreview.this.effectIndex;
                            filterSwitching = false;
                        }
                        filterManager.switchFilter(filterDir, filterId, effectIndex);
                    }
                });
            }
            // Reported for every call, including calls merged into an already queued switch.
            StatReporter.getInstance().report("camera.filter.switch", 203, 9, System.currentTimeMillis());
        }
    }

    /**
     * The same rotation and flips go to the manager and to fxHelper. OrientationConfig takes the
     * flips as booleans, so any nonzero flip counts as flipped.
     */
    private void applyParams(int rotation, int flipH, int flipV) {
        filterManager.setRotationAndFlip(rotation, flipH, flipV);
        fxHelper.setRotationAndFlip(rotation, flipH, flipV);
        OrientationConfig.getInstance().setOrientation(rotation, flipH != 0, flipV != 0);
    }

    public FilterParam getFilterParam() {
        return filterManager.getFilterParam();
    }

    public BeautyParam getBeautyParam() {
        return filterManager.getBeautyParam();
    }

    public void setBeautyParam(final int type, final int value) {
        // The FilterHelper takes every type except BEAUTY, while the manager always takes the
        // value on the GL thread.
        if (filterHelper != null &&  type != BeautyConfig.Type.BEAUTY.value) {
            filterHelper.setBeautyParam(type, value);
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                filterManager.setBeautyParam(type, value);
            }
        });
    }

    /**
     * Returns the latest requested id, which may still be waiting in a queued switch.
     */
    public int getFilterId() {
        synchronized (LOCK) {
            return filterId;
        }
    }

    public int getEffectIndex() {
        synchronized (LOCK) {
            return effectIndex;
        }
    }

    /**
     * Surface size from the last onSurfaceChanged, or 320x480 before the first one.
     */
    public int getWindowWidth() {
        return viewWidth;
    }

    public int getWindowHeight() {
        return viewHeight;
    }

    public boolean isFilterEnabled() {
        return filterManager.isFilterEnabled();
    }

    /**
     * Always returns true once an event arrives, so this view receives the MOVE and UP events that
     * follow a DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event == null) {
            return super.onTouchEvent(event);
        }

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.x = x;
                touchDownPoint.y = y;
                tapEnabled = true;
                break;
            case MotionEvent.ACTION_UP:
                if (tapEnabled) {
                    // x and y are captured at release; viewWidth is read later, when the task runs
                    // on the GL thread.
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            filterManager.onTap(new PointF(x, y), viewWidth);
                        }
                    });
                }
                // Reset after every release, so the next gesture starts with taps allowed.
                tapEnabled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = distance(touchDownPoint.x, touchDownPoint.y, x, y);
                // The threshold is 5% of screen width, so on a 1080 px wide screen a move of more
                // than 54 px from the down point cancels the tap.
                if (distance > AppStateUtil.getScreenWidth(AppContext.getContext()) * 0.05f) {
                    tapEnabled = false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Both methods are called from the GL thread: onFilterReady after every drawn frame, and
     * onFilterUpdated from the queued setup tasks once the filters are ready.
     */
    public interface FilterInitCallback {

        void onFilterReady();

        void onFilterUpdated();
    }

    /**
     * Wraps the preview in a WeakReference, so registering it with FrameRateMonitor does not keep
     * the view alive.
     */
    private static class WeakPreviewHolder implements FrameRateMonitor.Listener {
        private WeakReference<VideoCameraPreview> previewRef;

        public WeakPreviewHolder(VideoCameraPreview preview) {
            previewRef = new WeakReference<VideoCameraPreview>(preview);
        }

    }
}
