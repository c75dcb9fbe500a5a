package com.tencent.funcam.common.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Round thumb of a SegmentSeekBar, drawn around the centre of its bounds. It reports no
 * intrinsic width, so the SeekBar does not shift it by half a thumb and the bounds' centre is the
 * thumb's x on the bar.
 */
public class SegmentThumbDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float height;
    private float radius;

    /**
     * The thumb carries no label, so showLabel changes nothing.
     */
    public SegmentThumbDrawable(float thumbWidth, boolean showLabel, int thumbColor) {
        this.radius = thumbWidth / 2;
        this.height = thumbWidth;
        paint.setColor(thumbColor);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (radius > 0) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return 0;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
