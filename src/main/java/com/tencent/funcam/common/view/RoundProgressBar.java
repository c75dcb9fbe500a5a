/*
 * The constructor sets up both paints with sizes scaled by the screen density. onDraw draws the
 * full ring in the track colour, then the arc covering the progress in the done colour, then the
 * percent text centred in the view.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.huquw.R;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100, with the percent in
 * its middle.
 */
public class RoundProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // 4 dp at any density, for example 12 pixels at density 3.
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setColor(getResources().getColor(R.color.round_progress_done));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    /** Shows progress percent, kept within 0 to 100. */
    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 shows 100 and -5 shows 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half the stroke width keeps the whole
        // ring inside the view bounds.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(getResources().getColor(R.color.round_progress_track));
        canvas.drawOval(oval, ringPaint);
        ringPaint.setColor(getResources().getColor(R.color.round_progress_done));
        // -90 degrees starts at the top, and the sweep runs clockwise: progress 25 gives 90
        // degrees, ending at the right-hand side.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, ringPaint);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are centred vertically on the view's middle.
        canvas.drawText(progress + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
