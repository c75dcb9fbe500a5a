package com.tencent.funcam.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.huquw.R;

public class ColorIndicator extends RelativeLayout {

    Bitmap indicatorBitmap;
    public float indicatorWidth;

    private Paint circlePaint;


    Paint bitmapPaint = new Paint();
    private float scale;
    private float radius;
    private float centerX;
    private float centerY;

    {
        setWillNotDraw(false);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_color_indicator);
    }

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
     * The pin bitmap is scaled to the view's width, and the colour circle fills its round head.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicatorWidth = w;
        scale = w / (float) indicatorBitmap.getWidth();
        centerX = centerY = indicatorBitmap.getWidth() / 2f;
        radius = centerX * 0.7f;
    }

    /**
     * The canvas is scaled about the origin so the circle and bitmap shrink together, and the
     * bitmap drawn last covers the circle.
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
