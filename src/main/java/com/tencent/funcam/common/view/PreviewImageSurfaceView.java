package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.funcam.util.FrameTiming;
import com.tencent.huquw.R;

/**
 * Shows a bitmap and, while the image is touched, draws a magnified copy of the area around the
 * touch in a square lens at the top left or top right of the image. Drawing runs on its own
 * thread, started when the surface is created. Touch events reach it through pendingEvent under
 * the holder lock.
 */
public class PreviewImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {

    private static final String TAG = PreviewImageSurfaceView.class.getSimpleName();

    private Context context;
    private SurfaceHolder holder;
    private volatile boolean running;
    private Thread renderThread;
    private MotionEvent pendingEvent, currentEvent;

    private Paint paint;
    private Bitmap bitmap;

    private float zoomFactor = 1.5f;
    private float previewSize; // Side length of each zoom lens area.
    private float circleRadius = 10.0f; // Radius of the indicator circle.
    private float strokeWidth = 5.0f;
    private float viewWidth, viewHeight, bitmapWidth, bitmapHeight;
    private float offsetX, offsetY; // x, y offset of the scaled image inside the view.
    private float scale; // The scaling factor used to draw the image in the view.
    private int screenX, screenY; // x, y offset of the view from the top left point of the screen.
    private RectF leftLens; // Zoom lens area at the top left of the image.
    private RectF rightLens; // Zoom lens area at the top right of the image.

    /*
     * Clip areas inset by half the stroke width, so the zoomed image stays inside the drawn
     * border of the areas defined above.
     */
    private RectF leftLensInset;
    private RectF rightLensInset;

    private RectF activeClip;
    private RectF activeLens;

    private RectF panBounds;
    private RectF imageRect;

    public PreviewImageSurfaceView(Context context) {
        this(context, null);
    }

    public PreviewImageSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewImageSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        holder = getHolder();
        holder.addCallback(this);
        // A transparent surface, so pixels erased by clearCanvas show whatever lies behind the
        // view.
        holder.setFormat(PixelFormat.TRANSPARENT);
        previewSize = this.context.getResources().getDimension(R.dimen.zoom_image_preview_size);
    }

    /**
     * panBounds depends on this value but is only recomputed in setImageBitmap, so set the factor
     * before the bitmap.
     */
    public void setZoomFactor(float f) {
        zoomFactor = f;
    }

    /**
     * viewWidth and viewHeight come from onLayout, so call this only after layout; before it, both
     * are 0 and scale becomes 0.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();

        // With a 1080x1920 view and a 2160x1920 bitmap, the scales are 0.5 and 1, so scale is 0.5.
        // The image is then 1080x960 and offsetY is (1920 - 960) / 2 = 480.
        float widthScale = viewWidth / bitmapWidth;
        float heightScale = viewHeight / bitmapHeight;

        // A smaller image is scaled up and a larger one down, both to fit inside the view.
        scale = Math.min(widthScale, heightScale);

        float scaledWidth = bitmapWidth * scale;
        float scaledHeight = bitmapHeight * scale;

        // The offset centers the scaled image in the view.
        offsetX = (viewWidth - bitmapWidth * scale) / 2.0f;
        offsetY = (viewHeight - bitmapHeight * scale) / 2.0f;

        // Zoom lens bounds.
        leftLens = new RectF(offsetX, // left
                offsetY, // top
                offsetX + previewSize, // right
                offsetY + previewSize);// bottom

        rightLens = new RectF(offsetX + scaledWidth - previewSize, // left
                offsetY, // top
                offsetX + scaledWidth, // right
                offsetY + previewSize);// bottom

        leftLensInset = new RectF(leftLens);
        leftLensInset.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);

        rightLensInset = new RectF(rightLens);
        rightLensInset.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);

        imageRect = new RectF(offsetX, // left
                offsetY, // top
                offsetX + scaledWidth, // right
                offsetY + scaledHeight);// bottom

        // The zoomed point is kept far enough from the image edges that the lens
        // stays filled with the image.
        panBounds = new RectF();
        // The lens shows previewSize / zoomFactor view pixels around the point. With previewSize
        // 300 and zoomFactor 1.5, the point stays 100 pixels inside each image edge.
        panBounds.left = offsetX + previewSize / (2.0f * zoomFactor);
        panBounds.right = scaledWidth + offsetX - previewSize / (2.0f * zoomFactor);

        panBounds.top = offsetY + previewSize / (2.0f * zoomFactor);
        panBounds.bottom = scaledHeight + offsetY - previewSize / (2.0f * zoomFactor);

        // The holder lock is shared with the render thread, so the two never draw on the surface
        // at the same time.
        synchronized (holder) {
            Canvas canvas = holder.lockCanvas();
            clearCanvas(canvas);
            drawImage(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (holder) {
            // Only the latest event is kept, and intermediate moves between render passes are
            // dropped. It is copied because the framework recycles the event after dispatch.
            pendingEvent = MotionEvent.obtain(event);
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            int[] location = new int[2];
            // The render thread subtracts this screen offset from touch coordinates before testing
            // them against imageRect and the lenses.
            getLocationOnScreen(location);
            screenX = location[0];
            screenY = location[1];
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The thread loops until surfaceDestroyed clears running.
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        // The surface goes once this returns, so the render thread must have stopped drawing on it.
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        while (running) {
            synchronized (holder) {
                long startTimes = System.currentTimeMillis();
                int action = -1;
                float x, y;
                if (pendingEvent == null)
                    continue;
                // pendingEvent is never cleared, so the last event is redrawn on every pass until
                // a newer one arrives.
                currentEvent = pendingEvent;
                x = currentEvent.getRawX();
                y = currentEvent.getRawY();
                if (!running) {
                    break;
                }
                action = currentEvent.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        Canvas canvas = holder.lockCanvas();
                        if (!running) {
                            // A surface that is already going gives no canvas to unlock.
                            if (canvas != null) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                            break;
                        }
                        if (imageRect.contains(x - screenX, y - screenY)) {
                            drawZoomAt(canvas, x, y);
                        } else {
                            clearCanvas(canvas);
                            drawImage(canvas);
                        }
                        holder.unlockCanvasAndPost(canvas);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        Canvas canvas = holder.lockCanvas();
                        if (!running) {
                            // A surface that is already going gives no canvas to unlock.
                            if (canvas != null) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                            break;
                        }
                        if (imageRect.contains(x - screenX, y - screenY)) {
                            drawZoomAt(canvas, x, y);
                        } else {
                            clearCanvas(canvas);
                            drawImage(canvas);
                        }
                        holder.unlockCanvasAndPost(canvas);
                        break;
                    }
                    // Lifting the finger removes the lens and shows the plain image.
                    case MotionEvent.ACTION_UP: {
                        Canvas canvas = holder.lockCanvas();
                        if (!running) {
                            // A surface that is already going gives no canvas to unlock.
                            if (canvas != null) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                            break;
                        }
                        clearCanvas(canvas);
                        drawImage(canvas);
                        holder.unlockCanvasAndPost(canvas);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Each pass is padded to more than 50 ms, so at most about 20 frames a second. The
                // lock is held while waiting, so onTouchEvent blocks until the pass ends.
                long delta = FrameTiming.elapsedSince(startTimes);
                while (delta <= 50) {
                    delta = System.currentTimeMillis() - startTimes;
                    Thread.yield();
                }

            }
        }
    }

    /**
     * CLEAR erases the whole surface to transparent. The paint is shared, so its mode is set back
     * to SRC for later drawing.
     */
    private void clearCanvas(Canvas canvas) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Draws the image, the zoom lens and the touch indicator circle.
     *
     * @param canvas Must be a valid canvas.
     * @param x Absolute x coordinate on the screen.
     * @param y Absolute y coordinate on the screen.
     */
    private void drawZoomAt(Canvas canvas, float x, float y) {
        clearCanvas(canvas);
        drawImage(canvas);
        drawZoomLens(canvas, x - screenX, y - screenY);
        canvas.drawCircle(x - screenX, y - screenY, circleRadius, paint);
    }

    private void drawImage(Canvas canvas) {
        canvas.save();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    /**
     * @param x View relative point.
     * @param y View relative point.
     */
    private void drawZoomLens(Canvas canvas, float x, float y) {
        canvas.save();

        // The lens goes to the corner away from the finger so the finger does not cover it.
        // Outside both corners the previous side is kept, and the first lens is on the left.
        if (leftLens.contains(x, y)) {
            activeClip = rightLensInset;
            activeLens = rightLens;
        } else if (rightLens.contains(x, y)) {
            activeClip = leftLensInset;
            activeLens = leftLens;
        } else if (activeClip == null || activeLens == null) {
            activeClip = leftLensInset;
            activeLens = leftLens;
        }

        // The border is drawn before clipping so its full stroke stays visible, while the zoomed
        // image is clipped to the inset area.
        canvas.drawRect(activeLens, paint);
        float cx = (activeLens.left + activeLens.right) / 2;
        float cy = (activeLens.top + activeLens.bottom) / 2;

        canvas.clipRect(activeClip);
        Matrix m = new Matrix();
        m.postScale(scale, scale);

        if (x < panBounds.left) {
            x = panBounds.left;
        } else if (x > panBounds.right) {
            x = panBounds.right;
        }

        if (y < panBounds.top) {
            y = panBounds.top;
        } else if (y > panBounds.bottom) {
            y = panBounds.bottom;
        }
        // The translation moves the touched point onto the lens centre; the scale then magnifies
        // around that centre. A touch at (400, 500) with the centre at (150, 150) shifts the image
        // by (-250, -350) plus the offsets.
        m.postTranslate(cx - x + offsetX, cy - y + offsetY);
        m.postScale(zoomFactor, zoomFactor, cx, cy);
        canvas.drawBitmap(bitmap, m, paint);
        canvas.drawCircle(cx, cy, circleRadius, paint);
        canvas.restore();
    }
}
