/*
 * A ViewPager that catches IllegalArgumentException thrown while handling touches and reports the
 * event as not handled, so the failure does not escape touch dispatch.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stays false whenever the superclass throws; onInterceptTouchEvent below follows the same
		// rule.
		boolean result = false;
		try {
			result = super.onTouchEvent(ev);
		} catch(IllegalArgumentException ignored) {}

		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch(IllegalArgumentException ignored) {}

		return result;
	}
}
