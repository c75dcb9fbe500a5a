package com.tencent.funcam.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ColorIndicator extends RelativeLayout {

    Bitmap indicatorBitmap;
    public float indicatorWidth;

    private Paint circlePaint;


    Paint bitmapPaint = new Paint();
    private float scale;
    private float radius;
    private float centerX;
    private float centerY;

    public ColorIndicator(Context context) {
        super(context);
    }

    public ColorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The canvas is scaled about the origin so the circle and bitmap shrink together, and the
     * bitmap drawn last covers the circle. circlePaint and indicatorBitmap must be set before the
     * first draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.scale(scale, scale, 0, 0);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        canvas.drawBitmap(indicatorBitmap, 0, 0, bitmapPaint);
    }


    /**
     * There is no invalidate here, so the color shows on the next redraw.
     */
    public void setCurrenColor(int color) {
        circlePaint.setColor(color);
    }
}
