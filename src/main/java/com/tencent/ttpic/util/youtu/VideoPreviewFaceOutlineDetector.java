/*
 * Singleton face tracker that feeds camera frames, either RGBA or one byte per pixel, to a
 * VideoFaceDetector and caches each tracked face's landmark points and pose angles after every
 * tracking pass. It also turns detected expressions into debounced action counts and change
 * notifications for registered callbacks. init must run first: it builds the detector, seeds
 * action status and counters, and starts a background HandlerThread, and the tracking entry points
 * do nothing while the detector is null, before init or after destroy. Tracking runs on the
 * caller's thread, while full face detection and recorder frame feeding are posted to the
 * background thread.
 */
package com.tencent.ttpic.util.youtu;

import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.tencent.ttpic.facestatus.FaceOpenDetector;
import com.tencent.ttpic.facestatus.FaceRangeStatus;
import com.tencent.ttpic.facestatus.FaceShapeDetector;
import com.tencent.ttpic.facestatus.FaceStateDetector;
import com.tencent.ttpic.tracker.FaceTracker;
import com.tencent.ttpic.model.FaceActionCounter;
import com.tencent.ttpic.util.AlgoUtils;
import com.tencent.ttpic.util.FaceActionCallback;
import com.tencent.ttpic.util.FacePointUtils;
import com.tencent.ttpic.util.ListUtils;
import com.tencent.ttpic.util.TextureReader;
import com.tencent.ttpic.util.FacePointUtils.ExpressionType;
import com.tencent.ttpic.util.FacePointUtils.FaceAction;
import com.tencent.ttpic.util.recorder.FrameRecorder;
import com.tencent.ttpic.util.TextureReader.TextureDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoPreviewFaceOutlineDetector implements FaceTracker {
    private static final String TAG = VideoPreviewFaceOutlineDetector.class.getSimpleName();
    private static final PointF POINT_ZERO = new PointF();
    /**
     * Held by init, destroy and both doFaceDetect methods, so a detection call cannot overlap the
     * detector being created or torn down.
     */
    private static final Object mDetectLock = new Object();
    private static final Object mFaceValueDetectLock = new Object();
    /**
     * Built eagerly at class load; getInstance always returns this one object.
     */
    private static final VideoPreviewFaceOutlineDetector mVideoPreviewFaceOutlineDetector = new VideoPreviewFaceOutlineDetector();
    private VideoFaceDetector mFaceDetect;
    private Handler mDetectorThreadHandler;
    /**
     * One point list per tracked face, indexed like the detector's faces; rebuilt whenever the
     * detector's face count changes.
     */
    private List<List<PointF>> avgPoints = new ArrayList<>();

    /**
     * Pose angles per face, kept in degrees, since getFaceAngles converts them to radians on the
     * way out.
     */
    private List<List<Float>> avgAngles = new ArrayList<>();
    /**
     * Last reported state per action type, so callbacks fire only when the state flips.
     */
    private final Map<Integer, Boolean> mFaceActionStatus = new HashMap<>();
    /**
     * Counters keyed by FaceAction value; each count rises at most once per 500 ms while the
     * action stays detected.
     */
    private final Map<Integer, FaceActionCounter> mFaceActionCounter = new HashMap<>();
    /**
     * Callbacks are held in a set per action type, so registering the same callback twice for one
     * type keeps it once.
     */
    private final SparseArray<Set<FaceActionCallback>> mFaceActionCallbacks = new SparseArray<>();

    /**
     * Latched expression types: once detected, they keep reading as detected until
     * clearSavedTriggeredExpression runs.
     */
    private Set<Integer> mTriggeredExpressionType = new HashSet<>();

    public enum FACE_DETECT_MODE {
        SINGLE,
        MULTIPLE,
    }

    private VideoPreviewFaceOutlineDetector() {
    }

    public static VideoPreviewFaceOutlineDetector getInstance() {
        return mVideoPreviewFaceOutlineDetector;
    }

    @Override
    public void init() {
        // The outer check skips locking on repeat calls; the inner check stops two threads from
        // both building a detector and a thread.
        if (mDetectorThreadHandler == null) {
            synchronized (mDetectLock) {
                if (mDetectorThreadHandler == null) {
                    mFaceDetect = new VideoFaceDetector();

                    for (FaceAction action : FaceAction.values()) {
                        mFaceActionStatus.put(action.value, false);
                    }
                    for (FaceAction action : FaceAction.values()) {
                        // lastTime starts at -1, so the first detection always clears the 500 ms
                        // gap check in updateActionCount.
                        mFaceActionCounter.put(action.value, new FaceActionCounter(0, -1L));
                    }

                    // The looper of this thread runs every job passed to postJob.
                    HandlerThread thread = new HandlerThread("VideoPreviewFaceOutlineDetector");
                    thread.start();
                    mDetectorThreadHandler = new Handler(thread.getLooper());
                }
            }
        }
    }

    /**
     * A null callback is ignored; types are polled only in updateActionStatusChanged, once per
     * tracking pass.
     */
    public void addFaceActionCallback(int type, FaceActionCallback callback) {
        if (callback != null) {
            Set<FaceActionCallback> callbacks = mFaceActionCallbacks.get(type);
            if (callbacks == null) {
                callbacks = new HashSet<>();
                mFaceActionCallbacks.put(type, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /**
     * Removes the callback from every type's set; sets left empty stay in the array, so their
     * types are still polled.
     */
    public void removeFaceActionCallback(FaceActionCallback callback) {
        if (callback != null) {
            for (int i = 0; i < mFaceActionCallbacks.size(); i++) {
                Set<FaceActionCallback> callbacks = mFaceActionCallbacks.valueAt(i);
                if (callbacks != null) {
                    callbacks.remove(callback);
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Takes both locks so teardown waits for any running detection or face-value detection;
        // cached points and action counters are left untouched.
        synchronized (mDetectLock) {
            synchronized (mFaceValueDetectLock) {
                if (mDetectorThreadHandler != null) {
                    FrameRecorder.getInstance().release();
                    mFaceDetect.destroy();
                    mFaceDetect = null;

                    // Quitting the looper ends the background thread, and jobs still queued are
                    // dropped.
                    mDetectorThreadHandler.getLooper().quit();
                    mDetectorThreadHandler = null;
                    mFaceActionStatus.clear();
                    mFaceActionCallbacks.clear();
                }
            }
        }
    }

    public List<PointF> getAllPoints(int index) {
        // An out-of-range index yields a new empty list rather than throwing; otherwise the cached
        // list itself is returned.
        return ListUtils.isIndexInvalid(avgPoints, index) ? new ArrayList<PointF>() : avgPoints.get(index);
    }

    /**
     * Converts the first three cached angles from degrees to radians, e.g. 90 becomes about
     * 1.5708; fewer than three gives an empty array.
     */
    public float[] getFaceAngles(int index) {
        float[] angles;
        if (ListUtils.isIndexInvalid(avgAngles, index)) {
            angles = new float[0];
        } else {
            List<Float> curAngles = avgAngles.get(index);
            if (curAngles == null || curAngles.size() < 3) {
                angles = new float[0];
            } else {
                angles = new float[3];
                for (int i = 0; i < 3; i++) {
                    angles[i] = (float) (curAngles.get(i) * Math.PI / 180);
                }
            }
        }
        return angles;
    }

    /**
     * Returns 0 for the back camera or when there is no detector.
     */
    public float getPhotoAngle(boolean isFrontCamera) {
        if (isFrontCamera && mFaceDetect != null) {
            return mFaceDetect.getPhotoAngle();
        }
        return 0.0f;
    }

    @Override
    public boolean detectExpression(int type) {
        return detectExpression(type, needSaveDetectedExpression(type));
    }

    /**
     * With saved set, a positive result is remembered, and later negative readings still return
     * true, e.g. a wink seen once keeps returning true until the saved set is cleared.
     */
    private boolean detectExpression(int type, boolean saved) {
        boolean result = false;
        if (mFaceDetect != null) {
            result = mFaceDetect.detectExpression(type);
            if (saved) {
                if (result) {
                    mTriggeredExpressionType.add(type);
                } else {
                    result = mTriggeredExpressionType.contains(type);
                }
            }
        }
        return result;
    }

    public void clearSavedTriggeredExpression() {
        mTriggeredExpressionType.clear();
    }

    /**
     * Only the listed types are latched by detectExpression and counted by updateActionCount.
     */
    public boolean needSaveDetectedExpression(int type) {
        boolean result = false;
        if (type == ExpressionType.JUMP_EYE_BROW.value
                || type == ExpressionType.WINK.value
                || type == ExpressionType.SHOOK_HEAD.value
                || type == ExpressionType.WINK2.value
                || type == ExpressionType.LEFT_EYE_WINK.value
                || type == ExpressionType.NOD.value
                || type == ExpressionType.SHAKE_HEAD.value) {
            result = true;
        }
        return result;
    }

    public FaceRangeStatus detectFaceRangeStatus(List<PointF> allPoints) {
        FaceRangeStatus status = new FaceRangeStatus();
        // At least 90 points are needed because landmark indices up to 77 are read. The flag
        // compares the 77–69 distance with the 65–66 distance, e.g. 6 / 10 = 0.6 gives true.
        if (allPoints != null && allPoints.size() >= 90) {
            status.faceShape = FaceShapeDetector.getInstance().detect(allPoints);
            status.faceState = FaceStateDetector.getInstance().detect(allPoints);
            status.faceOpen = FaceOpenDetector.getInstance().detect(allPoints);
            status.ratioAboveThreshold = AlgoUtils.getDistance(allPoints.get(77), allPoints.get(69))
                    / AlgoUtils.getDistance(allPoints.get(65), allPoints.get(66)) >= 0.6f;
        }
        return status;
    }

    public void doTrack(final byte[] data, final int width, final int height) {
        if (mFaceDetect != null) {
            // RGBA uses 4 bytes per pixel, so 640x480 needs 1228800 bytes; a mismatched buffer
            // skips detection, but the cached lists are still refreshed from the detector.
            if (data != null && data.length == width * height * 4) {
                mFaceDetect.doDetectFaceProcess(data, width, height);

                // 录像给数据
                if (FrameRecorder.getInstance().isRecording()) {
                    postJob(new Runnable() {
                        @Override
                        public void run() {
                            FrameRecorder.getInstance().addFrame(data, width, height);
                        }
                    });
                }
            }
            updateFacePointsAndAngles();
        }
    }

    public void doTrackProcesesByY(final byte[] data, final int width, final int height) {
        if (mFaceDetect != null) {
            // One byte per pixel here, so 640x480 needs exactly 307200 bytes.
            if (data != null && data.length == width * height) {
                mFaceDetect.doDetectFaceProcessByY(data, width, height);
            }
            updateFacePointsAndAngles();
        }
    }

    private void updateFacePointsAndAngles() {
        // On a face-count change, empty placeholder lists are added so the set calls below stay in
        // range; the 90 and 3 are only initial capacities.
        if (mFaceDetect.getFaceCount() != avgPoints.size()) {
            clearAllList();
            for (int i = 0; i < mFaceDetect.getFaceCount(); ++i) {
                avgPoints.add(new ArrayList(90));
                avgAngles.add(new ArrayList(3));
            }
        }

        for (int i = 0; i < mFaceDetect.getFaceCount(); ++i) {
            // 更新公共点
            avgPoints.set(i, FacePointUtils.toPointList(mFaceDetect.getAllPoints(i)));
            // 更新姿态角
            avgAngles.set(i, ListUtils.toFloatList(mFaceDetect.getFaceAngles(i)));
        }

        // 不是在录像时才计算用户动作
        if (!FrameRecorder.getInstance().isRecording()) {
            updateActionCount();
        }
        // Callbacks are still polled while recording, even though counting is skipped then.
        updateActionStatusChanged();
    }

    private void updateActionCount() {
        long curTime = System.currentTimeMillis();

        for (FaceAction action : FaceAction.values()) {
            // Latched types stay true once triggered, so a held action keeps counting about every
            // 500 ms until cleared.
            if (needSaveDetectedExpression(action.value) && detectExpression(action.value)) {
                FaceActionCounter counter = mFaceActionCounter.get(action.value);
                // Debounce: with lastTime 700, a hit at 1000 is ignored and a hit at 1300 counts
                // and moves lastTime to 1300.
                if (curTime - counter.lastTime > 500) {
                    counter.count += 1;
                    counter.lastTime = curTime;
                }
            }
        }
    }

    public void updateActionStatusChanged() {
        // Fires only on transitions, e.g. stored false and a detected true calls
        // onActionChanged(type, true), then stores true.
        for (int i = 0; i < mFaceActionCallbacks.size(); i++) {
            int type = mFaceActionCallbacks.keyAt(i);
            boolean lastStatus = mFaceActionStatus.get(type);
            boolean result = detectExpression(type);
            if (lastStatus != result) {
                Set<FaceActionCallback> callbacks = mFaceActionCallbacks.valueAt(i);
                for (FaceActionCallback callback : callbacks) {
                    callback.onActionChanged(type, result);
                }
            }
            mFaceActionStatus.put(type, result);
        }
    }

    private void clearAllList() {
        avgPoints.clear();
        avgAngles.clear();
    }

    private FACE_DETECT_MODE faceDetectMode = FACE_DETECT_MODE.MULTIPLE;

    public void setFaceDetectMode(FACE_DETECT_MODE faceDetectMode) {
        this.faceDetectMode = faceDetectMode;
    }

    /**
     * SINGLE mode asks for detection only while no face is tracked; MULTIPLE leaves the decision
     * to the detector.
     */
    public boolean needDetectFace() {
        boolean result = false;
        if (mFaceDetect != null) {
            if (faceDetectMode == FACE_DETECT_MODE.SINGLE) {
                result = mFaceDetect.getFaceCount() == 0;
            } else {
                result = mFaceDetect.needDetectFace();
            }
        }
        return result;
    }

    public void doFaceDetect(final byte[] data, final int width, final int height) {
        // The size check runs before taking the lock, so bad buffers never wait on init or
        // destroy.
        if (data == null || data.length != width * height * 4) {
            return;
        }
        synchronized (mDetectLock) {
            if (mFaceDetect != null) {
                mFaceDetect.doFaceDetect(data, width, height);
            }
        }
    }

    public void doFaceDetectByY(final byte[] data, final int width, final int height) {
        if (data == null || data.length != width * height) {
            return;
        }
        synchronized (mDetectLock) {
            if (mFaceDetect != null) {
                mFaceDetect.doFaceDetectByY(data, width, height);
            }
        }
    }

    /**
     * Jobs are silently dropped before init or after destroy, when no handler exists.
     */
    public void postJob(Runnable job) {
        if (job != null && mDetectorThreadHandler != null) {
            mDetectorThreadHandler.post(job);
        }
    }

    private void updateAllPoints(float[] points, int index) {
        if (null == points || points.length < 180
                || ListUtils.isIndexInvalid(avgPoints, index)) {
            clearAllList();
            return;
        }

        avgPoints.set(index, FacePointUtils.toPointList(points));
    }

    private void updateAllAngles(float[] angles, int index) {
        if (null == angles || angles.length < 3 || ListUtils.isIndexInvalid(avgAngles, index)) {
            clearAllList();
            return;
        }

        avgAngles.set(index, ListUtils.toFloatList(angles));
    }

    public int getFaceCount() {
        if (mFaceDetect == null) {
            return 0;
        }
        return mFaceDetect.getFaceCount();
    }

    @Override
    public List<List<PointF>> getAllFaces() {
        List<List<PointF>> allFaces = new ArrayList<>();
        // The face count is read from the detector; a face without a cached entry comes back as an
        // empty list.
        for (int i = 0; i < getFaceCount(); i++) {
            allFaces.add(getAllPoints(i));
        }
        return allFaces;
    }

    @Override
    public List<float[]> getAllFaceAngles() {
        List<float[]> allFaceAngles = new ArrayList<>();
        for (int i = 0; i < getFaceCount(); i++) {
            allFaceAngles.add(getFaceAngles(i));
        }
        return allFaceAngles;
    }

    public TextureDataType getDataType() {
        return TextureDataType.RGBA;
    }

    /**
     * 获取人脸属性
     **/
    public float getFaceValues(int type, int faceIndex) {
        // Returns -1 when there is no detector.
        return mFaceDetect == null ? -1f : mFaceDetect.getFaceValues(type, faceIndex);
    }

    public void detectFaceValue(byte[] data, int rotatedWidth, int rotatedHeight, int rotation) {
        // This lock is separate from mDetectLock, so face-value detection does not wait on face
        // detection; unlike the other entry points, the buffer size is not checked.
        synchronized (mFaceValueDetectLock) {
            if (mFaceDetect != null) {
                mFaceDetect.doDetectFaceValueProcess(data, rotatedWidth, rotatedHeight, rotation);
            }
        }
    }

    @Override
    public byte[] doTrackByTexture(int inputTexture, final int width, final int height) {
        // Tracking runs synchronously on the read pixels, and a full detection on the same array
        // is queued on the background thread when needDetectFace allows it.
        final byte[] data = TextureReader.getInstance().readTexture(TextureDataType.RGBA.format, inputTexture, width, height);
        doTrack(data, width, height);
        if (needDetectFace()) {
            postJob(new Runnable() {
                @Override
                public void run() {
                    doFaceDetect(data, width, height);
                }
            });
        }
        return data;
    }

    @Override
    public Map<Integer, FaceActionCounter> getFaceActionCounter() {
        // Returns the live map, so callers see later count updates.
        return mFaceActionCounter;
    }

    @Override
    public void clearFaceInfo() {
        avgPoints.clear();
        avgAngles.clear();

        for (FaceActionCounter counter : mFaceActionCounter.values()) {
            counter.reset();
        }
    }
}
