/*
 * Turns the platform SeekBar vertical. It swaps width and height when measuring and sizing and
 * rotates the canvas before drawing, so progress 0 is at the bottom and the maximum at the top.
 * Touch handling is replaced entirely: progress comes from the touch's y position, and a separate
 * OnSeekBarTrackingListener is told when a drag starts and stops.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// vertical seekbar change listener

	public interface OnSeekBarTrackingListener {
		void onStartTracking(VerticalSeekBar sb);
		void onStopTracking(VerticalSeekBar sb);
	}

	private OnSeekBarTrackingListener changeListener;

	/**
	 * An overload taking the tracking listener; it does not replace the SeekBar listener inherited
	 * from the platform.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarTrackingListener l) {
		changeListener = l;
	}

	void fireStartTracking() {
		if(changeListener != null) {
			changeListener.onStartTracking(VerticalSeekBar.this);
		}
	}

	void fireStopTracking() {
		if(changeListener != null) {
			changeListener.onStopTracking(VerticalSeekBar.this);
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees turns the horizontal track on its side, and translating by
		// -height moves it back into view, so the track starts at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar with the specs swapped, then swaps the result back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	private Drawable thumbDrawable;

	@Override
	public void setThumb(Drawable thumb) {
		thumbDrawable = thumb;
		super.setThumb(thumb);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Applies the same swap when sizing, so the superclass lays out its track along the view's
		// height.
		super.onSizeChanged(h, w, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(!isEnabled()) {
			return false;
		}

		switch(e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				fireStartTracking();

				updateProgressFromTouch(e);
				break;

			case MotionEvent.ACTION_MOVE:
				updateProgressFromTouch(e);
				// Stops a scrolling parent from taking over the drag.
				disallowParentIntercept();
				break;

			case MotionEvent.ACTION_UP:
				updateProgressFromTouch(e);
				fireStopTracking();

				setPressed(false);
				invalidate();
				break;

			case MotionEvent.ACTION_CANCEL:
				fireStopTracking();

				setPressed(false);
				invalidate();
				break;
		}

		return true;
	}

	/**
	 * Maps y so the bottom padding edge is 0 and the top padding edge is the maximum. Example:
	 * height 200 and both paddings 10 give available 180, and y of 100 gives p = 90/180 = 0.5, so
	 * with a max of 100 the progress is 50. Touches inside the padding clamp to 0 or the maximum.
	 */
	private void updateProgressFromTouch(MotionEvent e) {
		final int height = getHeight();
		final int paddings = getPaddingBottom() + getPaddingTop();
		final int available = height - paddings;

		int y = (int)e.getY();

		float p;
		if(y > height - getPaddingBottom()) {
			p = 0;
		} else if(y < getPaddingTop()) {
			p = 1;
		} else {
			p = (float)(height - getPaddingBottom() - y) / available;
		}

		final int range = getMax();
		final int offset = (int)(p * range);

		setProgress(offset);
		// SeekBar places the thumb along getWidth(); this places it along the height again.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	private void disallowParentIntercept() {
		if(getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
}
