package com.tencent.funcam.common.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Track of a SegmentSeekBar: a line in the style's track colour from the first to the last
 * segment, and a dot at each segment's x. Evenly spaced dots have the style's segment radius and
 * unselected colour; the others their own radius and colour, the selected one enlarged by the
 * style's scale. The sizes it reports are those of the drawable it wraps.
 */
public class SegmentProgressDrawable extends Drawable {
    private static final float TRACK_WIDTH = 4f;
    private final Drawable wrapped;
    private final List<SegmentSeekBar.Segment> segments;
    private final SegmentSeekBar.SegmentStyle style;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SegmentProgressDrawable(Drawable wrapped, List<SegmentSeekBar.Segment> segments,
                                   SegmentSeekBar.SegmentStyle style) {
        this.wrapped = wrapped;
        this.segments = segments;
        this.style = style;
        paint.setStrokeWidth(TRACK_WIDTH);
    }

    @Override
    public void draw(Canvas canvas) {
        if (segments == null || segments.isEmpty()) {
            return;
        }
        float cy = getBounds().exactCenterY();
        paint.setColor(style.trackColor);
        canvas.drawLine(segments.get(0).x, cy, segments.get(segments.size() - 1).x, cy, paint);
        for (SegmentSeekBar.Segment segment : segments) {
            float radius = style.evenlySpaced ? style.segmentRadius : segment.radius;
            if (segment.selected && !style.evenlySpaced) {
                radius *= style.scale;
            }
            paint.setColor(style.evenlySpaced ? style.unselectedColor : segment.color);
            canvas.drawCircle(segment.x, cy, radius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped == null ? -1 : wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped == null ? -1 : wrapped.getIntrinsicHeight();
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
