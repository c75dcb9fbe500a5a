/*
 * Draws a nine-patch frame around each camera face with a score of 50 or more. Face rectangles are
 * mapped from camera coordinates into view pixels using the frame size, display orientation and
 * mirror flag set beforehand. setFaces supplies the arrays. Message 1 applies delayed face
 * changes. Message 2 is restarted on every draw that has faces, and it clears the faces and hides
 * the view 500 ms after the last such draw. showStart, showSuccess and showFail only set
 * currentColor and redraw, while clear also drops the faces.
 */
package com.tencent.funcam.camerasdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.funcam.camerasdk.focus.FocusIndicator;
import com.tencent.funcam.camerasdk.util.CameraUtil;
import com.tencent.huquw.R;

public class FaceView extends View implements FocusIndicator {

    private static final String TAG = FaceView.class.getSimpleName();

    private Matrix transformMatrix = new Matrix();
    private RectF faceRect = new RectF();

    private final int colorDetectStart;
    private final int colorDetectSuccess;
    private final int colorDetectFail;

    private int currentColor;

    private NinePatchDrawable faceDrawable;

    private Paint circlePaint;

    private int frameWidth;
    private int frameHeight;
    private int rotation;
    private int displayOrientation;
    private boolean mirror;

    /**
     * Volatile so a write from another thread is seen by onDraw. While it is true, onDraw draws
     * nothing and does not restart the hide timer.
     */
    private volatile boolean blockDraw;

    private Camera.Face[] faces;
    /**
     * Holds the latest array from setFaces while a delayed switch waits; message 1 moves it into
     * faces.
     */
    private Camera.Face[] pendingFaces;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources resources = getResources();
        colorDetectStart = resources.getColor(R.color.face_detect_start);
        colorDetectSuccess = resources.getColor(R.color.face_detect_success);
        colorDetectFail = resources.getColor(R.color.face_detect_fail);

        faceDrawable = (NinePatchDrawable) resources.getDrawable(R.drawable.face_detector_1);
        currentColor = colorDetectStart;

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(resources.getDimension(R.dimen.face_circle_stroke));
    }

    public void setFaces(Camera.Face[] faces) {
        if (detectionPaused) {
            return;
        }
        // Message 2 sets the view GONE, and a GONE view is never drawn, so faces show it here.
        if (faces.length > 0) {
            setVisibility(VISIBLE);
        }

        // When faces go from empty to non-empty, or the reverse, the change waits 70 ms. Arrivals
        // within that window only replace pendingFaces and do not reset the timer. Any other
        // arrival cancels the pending switch and draws at once. Because this.faces starts null,
        // the first array ever received is drawn immediately.
        if (this.faces != null &&
                ((faces.length > 0 && this.faces.length == 0) || (faces.length == 0 && this.faces.length > 0))
                ) {
            pendingFaces = faces;
            if (!pendingUpdate) {
                pendingUpdate = true;
                handler.sendEmptyMessageDelayed(1, 70);
            }
        } else {
            if (pendingUpdate) {
                pendingUpdate = false;
                handler.removeMessages(1);
            }
            this.faces = faces;
            invalidate();
        }
    }

    public void setFrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void showStart() {
        currentColor = colorDetectStart;
        invalidate();
    }

    @Override
    public void showSuccess(boolean timeout) {
        currentColor = colorDetectSuccess;
        invalidate();
    }

    @Override
    public void showFail(boolean timeout) {
        currentColor = colorDetectFail;
        invalidate();
    }

    @Override
    public void clear() {
        currentColor = colorDetectStart;
        faces = null;
        invalidate();
    }

    private boolean pendingUpdate = false;
    private boolean detectionPaused;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    pendingUpdate = false;
                    faces = pendingFaces;
                    invalidate();
                    break;
                case 2:
                    clear();
                    setVisibility(GONE);
                    break;
            }
        }
    };

    public void setBlockDraw(boolean blockDraw) {
        this.blockDraw = blockDraw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!blockDraw) {
            if (faces != null && faces.length > 0) {
                int sourceWidth = frameWidth;
                int sourceHeight = frameHeight;

                // Swap unless the frame is already oriented to match the display orientation
                if ((sourceWidth <= sourceHeight || displayOrientation != 0 && displayOrientation != 180)
                        && (sourceHeight <= sourceWidth || displayOrientation != 90 && displayOrientation != 270)) {
                    sourceWidth = frameHeight;
                    sourceHeight = frameWidth;
                }

                CameraUtil.prepareMatrix(transformMatrix, mirror, displayOrientation, sourceWidth, sourceHeight);

                // Centres the mapped size in the view: a 720-wide source in a 1080-wide view
                // shifts faces right by 180.
                int dx = (getWidth() - sourceWidth) / 2;
                int dy = (getHeight() - sourceHeight) / 2;

                canvas.save();
                // The mapped coordinates are rotated one way and the canvas the other, and save
                // and restore keep the canvas turn inside this block.
                transformMatrix.postRotate(rotation);
                canvas.rotate(-rotation);

                int length = faces.length;
                for (int i = 0; i < length; i++) {
                    // Faces scoring under 50 are skipped. Each kept rectangle grows by 10% of its
                    // width and height on every side, so a mapped 200x200 box gets a 20-pixel
                    // margin and a 240x240 frame.
                    if (faces[i].score >= 50) {
                        faceRect.set(faces[i].rect);
                        transformMatrix.mapRect(faceRect);
                        circlePaint.setColor(currentColor);
                        faceRect.offset(dx, dy);
                        int widthOffset = (int) ((faceRect.right - faceRect.left) * 0.1f);
                        int heightOffset = (int) ((faceRect.bottom - faceRect.top) * 0.1f);
                        faceDrawable.setBounds((int) (faceRect.left - widthOffset), (int) (faceRect.top - heightOffset),
                                (int) (faceRect.right + widthOffset), (int) (faceRect.bottom + heightOffset));
                        faceDrawable.draw(canvas);
                    }
                }
                canvas.restore();

                // Removing before resending keeps only one pending hide, so a steady stream of
                // faces never lets it fire.
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                }

                handler.sendEmptyMessageDelayed(2, 500);

            }
        }

        super.onDraw(canvas);
    }
}
