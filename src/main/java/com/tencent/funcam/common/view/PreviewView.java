/*
 * Draws a marker at the touch point on top of the base preview and, when interaction is allowed, a
 * zoomed copy of the bitmap inside the inactive rectangle. onDraw lets the superclass draw first
 * and adds nothing until touchPoint is set. drawContent then renders the scaled bitmap, an
 * optional overlay path and a second marker centred on the active rectangle. Each marker is the
 * placeholder bitmap, scaled by radius / rotation and rotated by offset about its centre, or a
 * plain circle of that radius when there is no placeholder.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.tencent.funcam.util.graphics.path.PaintedPath;

public class PreviewView extends CommonPreviewView {

    private static final String TAG = PreviewView.class.getSimpleName();
    private PaintedPath overlay = null;
    private float extraOffsetX, extraOffsetY;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a touch point there is nothing to zoom into or mark, so only the superclass
        // drawing remains.
        if (touchPoint == null) {
            return;
        }

        if (canInteract() && bitmap != null) {
            drawContent(canvas);
        }

        if (placeholderBitmap != null) {
            // Centres the placeholder on the touch point before scaling and rotating about that
            // same point, so both later steps keep it centred.
            Matrix M = new Matrix();
            M.postTranslate(touchPoint.x - placeholderBitmap.getWidth() / 2f, touchPoint.y
                    - placeholderBitmap.getHeight() / 2f);
            M.postScale(radius / rotation, radius / rotation, touchPoint.x, touchPoint.y);
            M.postRotate(offset, touchPoint.x, touchPoint.y);
            canvas.drawBitmap(placeholderBitmap, M, paint);
        } else {
            canvas.drawCircle(touchPoint.x, touchPoint.y, radius, paint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void drawContent(Canvas canvas) {
        // The saved state is restored at the end, so the clip to inactiveRect limits only this
        // method's drawing.
        canvas.save();

        canvas.clipRect(inactiveRect);

        float cx = (activeRect.left + activeRect.right) / 2f;
        float cy = (activeRect.top + activeRect.bottom) / 2f;

        float placeholderDx = 0, placeholderDy = 0;

        // Shifts the marker toward an edge when the touch is within half a corner rectangle's
        // width of it. For example, width 200 and touch x 40 give placeholderDx = -(100 - 40) =
        // -60. If both horizontal tests hold, the right-edge one wins because it runs second.
        if (touchPoint.x < topLeftRect.width() / 2f) {
            placeholderDx = -(topLeftRect.width() / 2f - touchPoint.x);
        }

        if (touchPoint.x > viewWidth - topRightRect.width() / 2f) {
            placeholderDx = touchPoint.x - topRightRect.centerX();
        }

        if (touchPoint.y < inactiveRect.height() / 2f) {
            placeholderDy = -(inactiveRect.height() / 2f - touchPoint.y);
        }

        if (touchPoint.y > viewHeight - inactiveRect.height() / 2f) {
            placeholderDy = touchPoint.y - (viewHeight - inactiveRect.height() / 2f);
        }

        // draw the zoomed frame
        Matrix m = new Matrix();
        // The comparison is by reference, so any active rectangle other than topLeftRect shifts
        // the bitmap right by viewWidth minus its width before the zoom about the centre.
        if (activeRect != topLeftRect) {
            m.postTranslate(viewWidth - activeRect.width(), 0);
        }
        m.postScale(zoomFactor, zoomFactor, cx, cy);

        // vertical flip
        if (reverseY) {
            m.postScale(1, -1, cx, cy);
        }

        // Drawing holds the bitmap's monitor, so code that locks the same bitmap cannot run at the
        // same time.
        synchronized (bitmap) {
            canvas.drawBitmap(bitmap, m, paint);
        }

        if (overlay != null) {
            Matrix M = new Matrix();
            M.postTranslate(cx - touchPoint.x + marginX + extraOffsetX + placeholderDx, cy
                    - touchPoint.y + marginY + extraOffsetY + placeholderDy);
            // Transforms a copy, which leaves overlay.path itself unchanged between frames.
            Path path = new Path(overlay.path);
            path.transform(M);
            canvas.drawPath(path, overlay.paint);
        }

        if (placeholderBitmap != null) {
            Matrix M = new Matrix();
            M.postTranslate(cx + placeholderDx - placeholderBitmap.getWidth() / 2f, cy
                    + placeholderDy - placeholderBitmap.getHeight() / 2f);
            M.postScale(radius / rotation, radius / rotation, cx + placeholderDx, cy
                    + placeholderDy);
            M.postRotate(offset, placeholderDx + cx, placeholderDy + cy);
            canvas.drawBitmap(placeholderBitmap, M, paint);
        } else {
            Paint.Style style = paint.getStyle();
            if (overlay != null) {
                // Fills a disc in the overlay paint beneath the outlined circle drawn next.
                overlay.paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx + placeholderDx, cy + placeholderDy, radius,
                        overlay.paint);
                overlay.paint.setStyle(style);
            }
            canvas.drawCircle(placeholderDx + cx, placeholderDy + cy, radius, paint);
        }

        canvas.restore();
    }
}
