package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.huquw.R;

/**
 * Base class for views that need to implement preview-style selection
 */

public class CommonPreviewView extends View {

    private static final String TAG = CommonPreviewView.class.getSimpleName();

    protected boolean reverseY;
    protected Bitmap bitmap;
    protected PointF touchPoint;

    /**
     * Top-left rectangle for preview view.
     */
    protected RectF topLeftRect;
    /**
     * Top-right rectangle for preview view.
     */
    protected RectF topRightRect;
    /**
     * Copy of the top-left rectangle.
     */
    protected RectF altLeftRect;
    /**
     * Copy of the top-right rectangle.
     */
    protected RectF altRightRect;

    /**
     * Rectangle that is currently active (selected)
     */
    protected RectF activeRect;
    /**
     * Rectangle that is not currently active
     */
    protected RectF inactiveRect;

    /**
     * Horizontal margin of the preview rectangles
     */
    protected float marginX;
    /**
     * Vertical margin of the preview rectangles
     */
    protected float marginY;

    /**
     * Paint for drawing the preview rectangle
     */
    protected Paint paint;

    protected Bitmap placeholderBitmap;


    protected float zoomFactor;
    protected float viewWidth;
    protected float viewHeight;


    protected float imageWidth;
    protected float imageHeight;

    protected float fitScale;

    private float strokeWidth = 5;


    private boolean disabled;


    protected float rotation;

    private float previewSize;

    protected float offset;

    protected float radiusScale;
    protected float radius;

    protected float realDiameter;
    private Context context;

    public CommonPreviewView(Context context) {
        this(context, null);
    }

    public CommonPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        zoomFactor = 1.5f;
        rotation = 0;
        placeholderBitmap = null;
        offset = 0;
        radiusScale = 1.0f;
        radius = 10;

        // Computed only here; a later setRadius does not change it.
        realDiameter = radius*radiusScale;
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.WHITE);
        paint.setFilterBitmap(true);

        // The preview rectangle side, in pixels.
        previewSize = this.context.getResources().getDimension(R.dimen.zoom_image_preview_size);

        disabled = false;
    }

    public void setZoomFactor(float zoomFactor){
        this.zoomFactor = zoomFactor;
    }

    public void setImageBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The corner rectangles are rebuilt only when the bounds change.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            layoutRects();
        }
    }

    /**
     * Rebuilds fitScale and the two corner preview rectangles. imageWidth and imageHeight must be
     * non-zero.
     */
    private void layoutRects() {
        float scaleWidth =  viewWidth / imageWidth;
        float scaleHeight = viewHeight / imageHeight;

        // If the image is smaller than the view on both axes, it is scaled up by the larger ratio;
        // otherwise it fits by the smaller one. For example, view 1000x800 with image 500x500
        // gives 2.0; with image 2000x1000 it gives 0.5.
        if (scaleWidth > 1 && scaleHeight > 1) {
            fitScale = Math.max(scaleWidth, scaleHeight);
        } else {
            fitScale = Math.min( scaleWidth, scaleHeight);
       }

       // Inset by half the stroke, 2.5 for a stroke of 5, so the stroke centred on the rectangle
       // edge is not clipped at the view bounds.
       marginX = strokeWidth / 2;
       marginY = strokeWidth / 2;

        topLeftRect = new RectF(marginX,
                marginY,
                marginX + previewSize,
                marginY + previewSize);


        topRightRect = new RectF(viewWidth - previewSize - marginX,
                marginY,
               viewWidth -marginX,
               marginY + previewSize);

        // Separate copies, so changing an alt rectangle leaves the corner rectangles unchanged.
        altLeftRect = new RectF(topLeftRect);
        altRightRect = new RectF(topRightRect);
    }

    public Bitmap getBitmap(){
        return bitmap;
    }


    public void setRadius(float radius){
        this.radius = radius;
    }

    public float getResRealDiameter(){
        return realDiameter;
    }

   @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the preview only when there is a bitmap, a touch point and interaction is enabled
       if (bitmap != null  && touchPoint != null && !disabled) {
            drawSelection(canvas, touchPoint.x, touchPoint.y);
       }
    }

    /**
     * The finger's position is the touch point while it is down; lifting it clears the point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touchPoint = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                ? null : new PointF(event.getX(), event.getY());
        invalidate();
        return true;
    }

    public boolean canInteract() {
        return !disabled;
    }


    /**
     * A touch inside a corner moves the preview to the opposite corner. Elsewhere the previous
     * choice is kept, or top-left on the first draw. layoutRects must have run first.
     */
    private void drawSelection(Canvas canvas, float x, float y) {
        canvas.save();

        // Choose the corner for the preview rectangle
        if (topLeftRect.contains(x, y)) {
            // Touch is in the top-left, so put the view in the top-right
            inactiveRect = altRightRect;
            activeRect = topRightRect;
        } else if (topRightRect.contains(x, y)) {
            // Touch is in the top-right, so put the view in the top-left
            activeRect = topLeftRect;
            inactiveRect = altLeftRect;
        } else if (inactiveRect == null || activeRect == null) {
            // Default to the top-left
            inactiveRect = altLeftRect;
            activeRect = topLeftRect;
        }
        canvas.drawRect(activeRect,paint);
   }

    public void setReverseY(boolean reverseY) {
        this.reverseY = reverseY;
    }
}
