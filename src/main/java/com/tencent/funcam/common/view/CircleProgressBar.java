/*
 * View that shades the part of a circle not yet done as a pie wedge in semi-transparent black,
 * leaving the done part clear. setProgress stores the value and redraws, and progress is read
 * against max, which starts at 100.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

	private int progress;
	private int max = 100;
	private RectF arcRect = new RectF();
	private Paint paint = new Paint();

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initPaint() {
		paint.setColor(0x80000000);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int len = Math.min(getWidth(), getHeight());
		// The circle fills the largest square centered in the view; for a 200 by 100 view, len is
		// 100 and the square is (50, 0, 150, 100).
		arcRect.set((getWidth() - len) / 2,
				(getHeight() - len) / 2, (getWidth() - len) / 2 + len, (getHeight() - len) / 2 + len);
		
		// Progress becomes whole degrees, truncated: 25 of 100 gives 90, and 1 of 100 gives 3.
		int prog = (int) (360f * ((float)progress /max));
		
		// Angles start at 3 o'clock and run clockwise, so -90 is 12 o'clock. With prog 90 the
		// wedge runs from 3 o'clock round to 12, covering the remaining three quarters. Progress 0
		// shades the full circle, and progress equal to max shades nothing.
		int startAngle = prog - 90;
		int sweepAngle = 360 - prog;

        // Passing true closes the arc through the center, giving a filled pie slice rather than an
        // outline segment.
        canvas.drawArc(arcRect, startAngle, sweepAngle, true, paint);
      }

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
