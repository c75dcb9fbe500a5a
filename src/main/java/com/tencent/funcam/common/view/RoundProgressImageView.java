/*
 * Draws a circular progress indicator, either a filled pie or a stroked ring, on top of the
 * ImageView's own content. The attribute constructor loads sizes, colours and layout from XML into
 * the paints and fields. onSizeChanged turns padding, scale, gravity, stroke and border widths
 * into the oval rectangles. onDraw then paints border, background, secondary sweep and primary
 * sweep, in that order, from each value divided by max. The setters and getters share the instance
 * lock, and a Timer thread can drive the view: each tick posts a message, and the handler steps a
 * float value toward targetProgress until it stops the animation.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.funcam.R;

import java.util.Timer;
import java.util.TimerTask;

public class RoundProgressImageView extends ImageView {
    public static final String TAG = RoundProgressImageView.class.getSimpleName();
    private static final int TICK_MSG = 256;
    private boolean hidden;
    private int progress;
    private int secondaryProgress;
    private int max;
    private Paint progressPaint;
    private Paint secondaryPaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private int progressStrokeWidth;
    private int secondaryStrokeWidth;
    private float heightScale;
    private float widthScale;
    private boolean filled;
    private int startAngle;
    private int gravity;
    private int progressColor;
    private int secondaryColor;
    private int backgroundColor;
    private int borderColor;
    private int borderWidth;
    private int innerOffset;
    private boolean drawBackground;
    private RectF arcRect;
    private RectF innerRect;
    private RectF borderRect;
    private int targetProgress;
    /**
     * Float accumulator for the animation, so steps smaller than one unit still add up before
     * being cut to an int for setProgress.
     */
    private float animatedProgress;
    private Timer timer;
    private ProgressTickTask progressTask;
    private float progressStep;
    private boolean isAnimating;
    /**
     * Built with the no-argument Handler constructor, so ticks are handled on the thread whose
     * Looper was current when the view was constructed. isAnimating is checked first so that ticks
     * still queued when stopAnimation ran do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TICK_MSG) {
                if (!isAnimating) {
                    return;
                }
                animatedProgress += progressStep;
                // The stop test follows the sign of the step. Example: a step of 2.5 from 95
                // toward 100 gives 97.5, which is shown as 97. The next tick gives 100.0, which
                // reaches the target, so exactly 100 is set and the animation stops. A zero step
                // meets neither test and keeps calling setProgress with the same value.
                if ((progressStep > 0 && animatedProgress >= targetProgress)
                        || (progressStep < 0 && animatedProgress <= targetProgress)) {
                    setProgress(targetProgress);
                    stopAnimation();
                    return;
                }
                setProgress((int) animatedProgress);
            }
        }
    };

    public RoundProgressImageView(Context context) {
        super(context);
        init();
    }

    public RoundProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init() must run first because the paints it creates are configured by the attribute code
        // below.
        init();

        // A missing rpHidden attribute means hidden, which overrides init().
        TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressImageView);
        hidden = style.getBoolean(R.styleable.RoundProgressImageView_rpHidden, true);
        max = style.getInt(R.styleable.RoundProgressImageView_rpMax, 100);
        targetProgress = max;

        filled = style.getBoolean(R.styleable.RoundProgressImageView_rpFilled, true);

        // Only the unfilled mode draws outlines; in filled mode these three paints keep FILL.
        if (!filled) {
            progressPaint.setStyle(Paint.Style.STROKE);
            secondaryPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStyle(Paint.Style.STROKE);
        }

        startAngle = style.getInt(R.styleable.RoundProgressImageView_rpStartAngle, -90);

        borderPaint.setStyle(Paint.Style.FILL);
        borderWidth = style.getDimensionPixelSize(R.styleable.RoundProgressImageView_rpBorderWidth, 0);
        borderColor = style.getColor(R.styleable.RoundProgressImageView_rpBorderColor, 0);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        heightScale = style.getFloat(R.styleable.RoundProgressImageView_rpHeightScale, 1f);
        widthScale = style.getFloat(R.styleable.RoundProgressImageView_rpWidthScale, 1f);
        gravity = style.getInt(R.styleable.RoundProgressImageView_rpGravity, 0);
        drawBackground = style.getBoolean(R.styleable.RoundProgressImageView_rpDrawBackground, true);

        progressStrokeWidth = style.getDimensionPixelSize(R.styleable.RoundProgressImageView_rpProgressStrokeWidth, 10);
        secondaryStrokeWidth = style.getDimensionPixelSize(R.styleable.RoundProgressImageView_rpSecondaryStrokeWidth, 0);
        // A filled pie needs no stroke, and zero here also removes the half-stroke inset that
        // onSizeChanged applies to arcRect.
        if (filled)
            progressStrokeWidth = 0;
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressColor = style.getColor(R.styleable.RoundProgressImageView_rpProgressColor, 0xFFFFCC00);
        progressPaint.setColor(progressColor);

        innerOffset = style.getDimensionPixelSize(R.styleable.RoundProgressImageView_rpInnerOffset, 0);
        // Without an inner offset the secondary sweep shares arcRect, so it takes the primary
        // stroke width to line up with it.
        if (innerOffset == 0)
            secondaryStrokeWidth = progressStrokeWidth;
        secondaryPaint.setStrokeWidth(secondaryStrokeWidth);
        // The default secondary colour keeps the RGB of the progress colour and sets its alpha to
        // 0x66; for 0xFFFFCC00 that gives 0x66FFCC00.
        secondaryColor = style.getColor(R.styleable.RoundProgressImageView_rpSecondaryColor, ((progressColor & 0x00FFFFFF) | 0x66000000));
        secondaryPaint.setColor(secondaryColor);

        backgroundPaint.setStrokeWidth(progressStrokeWidth);
        backgroundColor = style.getColor(R.styleable.RoundProgressImageView_rpBackgroundColor, Color.GRAY);
        backgroundPaint.setColor(backgroundColor);

        style.recycle();
    }

    /**
     * Defaults shared by both constructors. innerRect is not created here; it is first built in
     * onSizeChanged.
     */
    private void init() {
        hidden = false;

        progressStrokeWidth = 0;
        secondaryStrokeWidth = 0;
        progressColor = 0xFFFFCC00;

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setColor(progressColor);

        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.FILL);
        innerOffset = 0;
        secondaryPaint.setStrokeWidth(secondaryStrokeWidth);
        secondaryPaint.setColor((progressColor & 0x00FFFFFF) | 0x66000000);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(progressStrokeWidth);
        backgroundPaint.setColor(Color.GRAY);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(0);
        borderColor = 0;

        startAngle = -90;
        progress = 0;
        max = 100;
        targetProgress = 100;

        filled = true;

        drawBackground = true;
        borderWidth = 0;
        heightScale = 1f;
        widthScale = 1f;
        gravity = 0;
        secondaryProgress = 0;

        arcRect = new RectF(0, 0, 0, 0);
        borderRect = new RectF(0, 0, 0, 0);

        animatedProgress = 0f;
        progressStep = 0f;

        isAnimating = false;
    }

    /**
     * Values at or below zero become 0 and hide the view, and any positive value shows it. Values
     * above max wrap by modulo rather than clamp: with max 100, 150 becomes 50, while 100 itself
     * stays and draws a full circle.
     */
    public synchronized void setProgress(int value) {
        this.progress = value;
        if (this.progress <= 0) {
            this.progress = 0;
            setHidden(true);
        } else {
            setHidden(false);
        }
        if (this.progress > max) {
            this.progress %= max;
        }
        invalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Unlike setProgress, a negative value becomes 0 without hiding the view. Values above max
     * wrap the same way, so 150 of 100 gives 50.
     */
    public synchronized void setSecondaryProgress(int value) {
        this.secondaryProgress = value;
        if (this.secondaryProgress < 0) {
            this.secondaryProgress = 0;
        }
        if (this.secondaryProgress > max) {
            this.secondaryProgress %= max;
        }
        invalidate();
    }

    public synchronized int getSecondaryProgress() {
        return secondaryProgress;
    }

    /**
     * Zero or negative values are ignored, so this path never sets a zero divisor for onDraw.
     * Progress above the new max is clamped here, not wrapped: a new max of 50 with progress 80
     * leaves progress at 50.
     */
    public synchronized void setMax(int value) {
        if (value > 0) {
            max = value;
            if (progress > max) {
                progress = max;
            }
            if (secondaryProgress > max) {
                secondaryProgress = max;
            }
            targetProgress = max;
            invalidate();
        }
    }

    public synchronized int getMax() {
        return max;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        final int srcPaddingLeft = getPaddingLeft();
        final int srcPaddingRight = getPaddingRight();
        final int srcPaddingTop = getPaddingTop();
        final int srcPaddingBottom = getPaddingBottom();

        // The drawing area is the padded content box scaled by widthScale and heightScale.
        // Example: a width of 200 with 10 padding on each side and scale 1 gives 180.
        float realWidth = (width - srcPaddingLeft - srcPaddingRight) * widthScale;
        float realHeight = (height - srcPaddingTop - srcPaddingBottom) * heightScale;

        // Gravity 0 centres the area and 1 to 4 pin it to a corner. Each edge is then moved inward
        // by half the stroke (integer division) plus the border width, so the stroke stays inside.
        // Continuing the example with stroke 10 and border 2, case 0 puts the left edge at 10 + 5
        // + 2 = 17. Any other gravity leaves arcRect as it was.
        switch (gravity) {
            case 0:
                // centered
                arcRect.set((width - realWidth) / 2 + progressStrokeWidth / 2 + borderWidth, (height - realHeight) / 2 + progressStrokeWidth / 2 + borderWidth, (realWidth + width) / 2 - progressStrokeWidth / 2 - borderWidth, (realHeight + height) / 2 - progressStrokeWidth / 2 - borderWidth);
                break;

            case 1:
                // top left corner
                arcRect.set(progressStrokeWidth / 2 + borderWidth, progressStrokeWidth / 2 + borderWidth, realWidth - progressStrokeWidth / 2 - borderWidth, realHeight - progressStrokeWidth / 2 - borderWidth);
                break;

            case 2:
                // top right corner
                arcRect.set(width - realWidth + progressStrokeWidth / 2 + borderWidth, progressStrokeWidth / 2 + borderWidth, width - progressStrokeWidth / 2 - borderWidth, realHeight - progressStrokeWidth / 2 - borderWidth);
                break;

            case 3:
                // bottom right corner
                arcRect.set(width - realWidth + progressStrokeWidth / 2 + borderWidth, height - realHeight + progressStrokeWidth / 2 + borderWidth, width - progressStrokeWidth / 2 - borderWidth, height - progressStrokeWidth / 2 - borderWidth);
                break;

            case 4:
                // bottom left corner
                arcRect.set(progressStrokeWidth / 2 + borderWidth, height - realHeight + progressStrokeWidth / 2 + borderWidth, realWidth - progressStrokeWidth / 2 - borderWidth, height - progressStrokeWidth / 2 - borderWidth);
                break;
        }
        // The border oval extends half a border width past arcRect on every side. It is filled and
        // drawn first, so wherever later layers cover arcRect, only its outer rim stays in view.
        if (borderColor != 0)
            borderRect.set(arcRect.left - borderWidth / 2, arcRect.top - borderWidth / 2, arcRect.right + borderWidth / 2, arcRect.bottom + borderWidth / 2);

        // innerRect is inset by innerOffset and carries the secondary sweep whenever innerOffset
        // is not zero.
        innerRect = new RectF(arcRect.left + innerOffset, arcRect.top + innerOffset, arcRect.right - innerOffset, arcRect.bottom - innerOffset);
    }

    /**
     * Timer.cancel leaves that Timer unable to schedule again. Clearing isAnimating first makes
     * the handler drop any ticks already queued.
     */
    public synchronized void stopAnimation() {
        isAnimating = false;
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hidden) {
            // As an ARGB int, 0xFFFFFF has zero alpha, so a progress arc in that colour would draw
            // nothing. That case skips the arcs and draws only the part of the background that
            // progress has not reached.
            if (progressColor != 0xFFFFFF) {
                if (borderColor != 0)
                    canvas.drawArc(borderRect, 0, 360, false, borderPaint);
                if (drawBackground)
                    canvas.drawArc(arcRect, 0, 360, filled, backgroundPaint);

                // Read under the lock the synchronized setters hold, so each ratio pairs a value
                // with the max set alongside it.
                float secondaryProcess;
                synchronized (this) {
                    secondaryProcess = (float) secondaryProgress / max;
                }
                // The sweep is the fraction of a full turn: 30 of 100 gives 108 degrees from
                // startAngle, which defaults to -90, the top of the circle.
                float swipeAngle = secondaryProcess * 360;
                // Secondary is drawn before the primary, so the primary covers their overlap.
                if (innerOffset == 0)
                    canvas.drawArc(arcRect, startAngle, swipeAngle, filled, secondaryPaint);
                else
                    canvas.drawArc(innerRect, startAngle, swipeAngle, filled, secondaryPaint);
                float process;
                synchronized (this) {
                    process = (float) progress / max;
                }
                swipeAngle = process * 360;
                canvas.drawArc(arcRect, startAngle, swipeAngle, filled, progressPaint);

            } else {
                if (borderColor != 0)
                    canvas.drawArc(borderRect, 0, 360, false, borderPaint);
                if (drawBackground) {
                    // With progress 25 of 100 the background starts 90 degrees past startAngle and
                    // sweeps the remaining 270.
                    float swipeAngle = ((float) progress / max) * 360;
                    canvas.drawArc(arcRect, startAngle + swipeAngle, 360 - swipeAngle, filled, backgroundPaint);
                }

            }
        }
    }

    /**
     * setProgress calls this on every change, so a hidden state set here lasts only until the next
     * progress update.
     */
    public void setHidden(boolean flag) {
        this.hidden = flag;
        invalidate();
    }

    /**
     * Only the primary paint changes and no invalidate is issued, so the new colour shows on the
     * next draw.
     */
    public void setPaintColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(this.progressColor);
    }

    public void setProgressBgPaintColor(int color) {
        this.backgroundColor = color;
        backgroundPaint.setColor(this.backgroundColor);
    }

    /**
     * Runs on the Timer's own thread and only posts TICK_MSG, so progress changes happen on the
     * handler's thread.
     */
    class ProgressTickTask extends TimerTask {
        @Override
        public void run() {
            handler.obtainMessage(TICK_MSG).sendToTarget();
        }
    }
}
