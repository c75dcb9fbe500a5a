/*
 * Robolectric tests for VideoCameraPreview. They call the GL renderer callbacks by hand and run
 * queued work with drain from GLCameraPreviewTest. setUp registers a renderer listener and a
 * filter-init callback, each appending an event name to calls. The tests check the order of those
 * names, fields of the package-visible filterManager, and StatReporter counters.
 */
package com.tencent.funcam.filter;

import static com.tencent.funcam.camerasdk.filter.GLCameraPreviewTest.drain;
import static com.tencent.funcam.camerasdk.filter.GLCameraPreviewTest.gl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.tencent.funcam.camerasdk.filter.GLCameraPreview;
import com.tencent.funcam.util.StatReporter;
import com.tencent.ttpic.model.VideoMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoCameraPreviewTest {
    /**
     * A concurrent list, so entries appended from queued work can be read by the test thread
     * without extra locking.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private VideoCameraPreview preview;

    @Before
    public void setUp() {
        preview = new VideoCameraPreview(RuntimeEnvironment.getApplication());
        preview.setListener(new GLCameraPreview.RendererListener() {
            public void onCreated() {
                calls.add("created");
            }

            public void onSizeChanged(int width, int height) {
                calls.add("size " + width + "x" + height);
            }

            public void onFrameDrawn() {
                // A drawn frame is recorded as "started".
                calls.add("started");
            }
        });
        preview.setFilterInitedCalback(new VideoCameraPreview.FilterInitCallback() {
            public void onFilterReady() {
                calls.add("ready");
            }

            public void onFilterUpdated() {
                calls.add("updated");
            }
        });
    }

    @Test
    public void surfaceAndStartReachTheListenerAndInitTheFilters() throws Exception {
        preview.onSurfaceCreated(gl("Adreno (TM) 330"), null);
        preview.onSurfaceChanged(null, 720, 1280);
        // A frame drawn before startRendering does not initialise the filters.
        preview.onDrawFrame(null);
        assertFalse(preview.filterManager.isFilterInited());
        preview.startRendering(true);
        drain(preview);
        // created and size come from the surface calls. ready precedes started once rendering
        // starts and the queue is drained.
        assertEquals("[created, size 720x1280, ready, started]", calls.toString());
        calls.clear();
        // The first started frame goes through FxHelper and queues the filter init.
        preview.onDrawFrame(null);
        drain(preview);
        assertTrue(preview.filterManager.isFilterInited());
        List<String> sorted = new ArrayList<>(calls);
        // Sorted so the assertion does not depend on the order ready and updated arrive in.
        Collections.sort(sorted);
        assertEquals("[ready, updated]", sorted.toString());
        assertNotNull(preview.getInputSurfaceTexture());
    }

    @Test
    public void reportsSwitchesAndCaptures() throws Exception {
        // StatReporter is a singleton whose counts carry across tests, so the checks compare
        // against these starting values.
        int filterSwitches = StatReporter.getInstance().getCount("camera.filter.switch");
        int videoSwitches = StatReporter.getInstance().getCount("camera.video.switch");
        preview.updateSize(640, 480);
        preview.switchFilter("filters/warm", 4, 1);
        // The second switch replaces the first, as the filter param assertions show.
        preview.switchFilter("filters/cold", 5, 2);
        preview.setRotationAndFlip(false);
        preview.setVideoFilter(new VideoMaterial());
        final Bitmap[] captured = new Bitmap[1];
        preview.captureBitmap(bitmap -> captured[0] = bitmap);
        drain(preview);

        FilterManager manager = preview.filterManager;
        assertEquals(5, preview.getFilterParam().filterId);
        assertEquals(2, preview.getFilterParam().effectIndex);
        assertEquals("filters/cold", preview.getFilterParam().filterDir);
        assertTrue(preview.isFilterEnabled());
        // For a 640x480 size the scale is 180 / 480 = 0.375, 480 being the smaller side.
        assertEquals(180.0 / 480, preview.getFaceDetScale(), 1e-9);
        // After setRotationAndFlip(false) the manager holds rotation 90, flipH 0 and flipV 180.
        assertEquals("90 0 180", manager.rotation + " " + manager.flipH + " " + manager.flipV);
        assertEquals(filterSwitches + 2, StatReporter.getInstance().getCount("camera.filter.switch"));
        assertEquals(videoSwitches + 1, StatReporter.getInstance().getCount("camera.video.switch"));
        // The capture comes back 480x640, with width and height swapped relative to
        // updateSize(640, 480).
        assertEquals(480, captured[0].getWidth());
        assertEquals(640, captured[0].getHeight());
    }

    @Test
    public void aTapReachesTheFilterButADragDoesNot() throws Exception {
        preview.onSurfaceChanged(null, 240, 320);
        // Surface 240x320 and size 640x480 give a factor of 2 on each axis.
        preview.updateSize(640, 480);
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 102, 201, 0));
        drain(preview);
        // The 2-px and 1-px shift still counts as a tap. The up point (102, 201) is scaled by
        // 480/240 and 640/320, giving (204, 402).
        assertEquals(204f, preview.filterManager.tapPoint.x, 1e-3);
        assertEquals(402f, preview.filterManager.tapPoint.y, 1e-3);

        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 10, 0));
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
        drain(preview);
        // The 190 px drag is not a tap, so tapPoint keeps its earlier value.
        assertEquals(204f, preview.filterManager.tapPoint.x, 1e-3);
    }
}
