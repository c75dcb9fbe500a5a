/*
 * Robolectric tests of the singleton face detector on synthetic RGBA frames. Each test starts with
 * init. After each test, latched expressions are cleared and the detector is destroyed, since the
 * same instance serves every test. track runs detection and then tracking on a frame, and results
 * are read back through the getters: points, angles, face status, expression latches, action
 * counters and callbacks. One test checks that frames go to FrameRecorder on the detector's own
 * thread while recording.
 */
package com.tencent.ttpic.util.youtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.tencent.ttpic.facestatus.FaceRangeStatus;
import com.tencent.ttpic.facestatus.FaceShapeDetector;
import com.tencent.ttpic.util.FacePointUtils.ExpressionType;
import com.tencent.ttpic.util.recorder.FrameRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewFaceOutlineDetectorTest {
    /**
     * 64x48 pixels at 4 bytes each, so a frame is 12288 bytes.
     */
    private static final int W = 64, H = 48;
    private static final int WINK = ExpressionType.WINK.value;
    private final VideoPreviewFaceOutlineDetector detector = VideoPreviewFaceOutlineDetector.getInstance();

    /** A bright 24x24 face at (32,10) on black, with an optional closed left eye and open mouth. */
    private static byte[] frame(boolean leftEyeClosed, boolean mouthOpen) {
        byte[] rgba = new byte[W * H * 4];
        // Rows 10..33 and columns 32..55 hold the face; only these pixels are written.
        for (int y = 10; y < 34; y++) {
            for (int x = 32; x < 56; x++) {
                // The closed eye is a dark 2x2 patch and the open mouth a dark 6x5 patch, both
                // inside the face.
                boolean eye = leftEyeClosed && y >= 15 && y <= 16 && x >= 37 && x <= 38;
                boolean mouth = mouthOpen && y >= 26 && y <= 30 && x >= 40 && x <= 45;
                for (int c = 0; c < 3; c++) {
                    // Only the three colour channels are set; alpha stays 0.
                    rgba[(y * W + x) * 4 + c] = (byte) (eye || mouth ? 0 : 220);
                }
            }
        }
        return rgba;
    }

    private void track(byte[] rgba) {
        // Detection runs before tracking on the same frame.
        detector.doFaceDetect(rgba, W, H);
        detector.doTrack(rgba, W, H);
    }

    private void drainDetectorThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch counts down from a job on the detector's thread, so the wait returns once that
        // thread reaches it; the test relies on earlier posted work being done by then.
        detector.postJob(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() {
        detector.init();
    }

    @After
    public void tearDown() {
        detector.clearSavedTriggeredExpression();
        detector.destroy();
    }

    @Test
    public void tracksPointsAnglesAndFaceStatus() {
        track(frame(false, true));
        assertEquals(1, detector.getFaceCount());
        List<PointF> points = detector.getAllFaces().get(0);
        // Each tracked face carries 90 points.
        assertEquals(90, points.size());
        // Yaw: the face centre is 11.5 px right of the frame centre, 45 degrees at the edge.
        assertEquals(Math.toRadians(11.5 / 32 * 45), detector.getAllFaceAngles().get(0)[1], 1e-5);

        FaceRangeStatus open = detector.detectFaceRangeStatus(points);
        assertEquals(FaceShapeDetector.FaceShape.ROUND, open.faceShape);
        assertTrue(open.faceOpen && open.ratioAboveThreshold);

        track(frame(false, false));
        FaceRangeStatus closed = detector.detectFaceRangeStatus(detector.getAllPoints(0));
        assertFalse(closed.faceOpen || closed.ratioAboveThreshold);
        // An empty point list yields a status with no face shape.
        FaceRangeStatus tooFew = detector.detectFaceRangeStatus(new ArrayList<PointF>());
        assertNull(tooFew.faceShape);

        detector.detectFaceValue(frame(false, false), W, H, 0);
        // Face value is face area over frame area: 24*24 = 576 over 64*48 = 3072, which is 0.1875.
        assertEquals(24 * 24 / (float) (W * H), detector.getFaceValues(1, 0), 1e-6);
    }

    @Test
    public void latchesWinksCountsActionsAndCallsBack() {
        final List<String> changes = new ArrayList<>();
        // The callback records each change as type=detected, in order.
        detector.addFaceActionCallback(WINK, (type, detected) -> changes.add(type + "=" + detected));

        track(frame(true, false));
        track(frame(false, false));
        // The wink is gone from the frame but stays latched, and is counted once.
        assertTrue(detector.detectExpression(WINK));
        // One wink frame counts once for WINK and once for LEFT_EYE_WINK, and not at all for NOD.
        assertEquals(1, detector.getFaceActionCounter().get(WINK).count);
        assertEquals(1, detector.getFaceActionCounter().get(ExpressionType.LEFT_EYE_WINK.value).count);
        assertEquals(0, detector.getFaceActionCounter().get(ExpressionType.NOD.value).count);

        // Clearing the latch lets the next wink-free frame report false, which fires the
        // callback's second entry.
        detector.clearSavedTriggeredExpression();
        track(frame(false, false));
        assertFalse(detector.detectExpression(WINK));
        assertEquals("[" + WINK + "=true, " + WINK + "=false]", changes.toString());
    }

    @Test
    public void handsFramesToTheRecorderWhileRecording() throws Exception {
        FrameRecorder.getInstance().start();
        track(frame(true, false));
        drainDetectorThread();
        // The frame reaches the recorder only after the detector thread is drained.
        assertEquals(1, FrameRecorder.getInstance().getFrameCount());
        // Actions are not counted while recording.
        assertEquals(0, detector.getFaceActionCounter().get(WINK).count);
    }
}
