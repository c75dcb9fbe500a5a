/*
 * Tests that a camera preview renderer reports surface creation and size to its listener and
 * applies smooth-level changes through its event queue. gl returns a GL10 proxy that answers
 * glGetString with a fixed renderer name. drain blocks until the events queued so far have run, so
 * later state reads see their effect.
 */
package com.tencent.funcam.camerasdk.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GLCameraPreviewTest {
    private final List<String> calls = new ArrayList<>();
    private Context context;

    public static GL10 gl(final String renderer) {
        // Every other call returns null, so only void methods and glGetString can be called
        // through this proxy without an unboxing NullPointerException.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? renderer : null);
    }

    /** Waits until the events queued so far have run, on whatever thread runs them. */
    public static void drain(GLSurfaceView view) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch event queues behind earlier ones, so its countdown means they have run; the
        // assertion fails after 5 seconds.
        view.queueEvent(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void listen(GLCameraPreview preview) {
        preview.setListener(new GLCameraPreview.RendererListener() {
            public void onCreated() {
                calls.add("created");
            }

            public void onSizeChanged(int width, int height) {
                calls.add("size " + width + "x" + height);
            }

            public void onFrameDrawn() {
                calls.add("frame");
            }
        });
    }

    @Test
    public void videoPreviewHandsItsStateToTheRenderer() throws Exception {
        CameraPreview_40 preview = new CameraPreview_40(context);
        listen(preview);
        // The surface callbacks are called directly rather than from a GL thread, and the listener
        // is expected to see created and then the size.
        preview.onSurfaceCreated(gl("Mali-T880"), null);
        preview.onSurfaceChanged(null, 720, 1280);
        assertEquals("[created, size 720x1280]", calls.toString());
        assertNotNull(preview.getInputSurfaceTexture());

        // Of 3, 0 and 6 the stored level ends at 3, so 0 and 6 are expected to be rejected.
        preview.setSmoothLevel(3);
        preview.setSmoothLevel(0);
        preview.setSmoothLevel(6);
        // The level is read only after drain, since it is expected to be applied by queued events.
        drain(preview);
        assertEquals(3, preview.getFilterParam().smoothLevel);
    }
}
