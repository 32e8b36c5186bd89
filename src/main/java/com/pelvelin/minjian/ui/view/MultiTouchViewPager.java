/*
 * View pager that remembers the last disallow-intercept request. For events with more than one
 * pointer, it lifts that request while dispatching and restores it afterwards.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MultiTouchViewPager extends ViewPager {

	public MultiTouchViewPager(Context context) {
		super(context);
	}

	public MultiTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean disallowIntercept = false;

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		this.disallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result;
		// With a single pointer, or when no block on interception was requested, the event
		// dispatches unchanged.
		if (event.getPointerCount() > 1 && disallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			result = super.dispatchTouchEvent(event);
			requestDisallowInterceptTouchEvent(true);
		} else {
			result = super.dispatchTouchEvent(event);
		}
		return result;
	}
}
