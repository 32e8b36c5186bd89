/*
 * Swipe-to-refresh layout that intercepts a touch only when the base layout would and the gesture
 * detector also reports a scroll that is more vertical than horizontal. This leaves horizontal
 * drags to the child views.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
	private GestureDetector gestureDetector;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors create the gesture detector, which the touch intercept below uses.
		gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
		this.setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Both parts must be true; a drag with distanceX 12 and distanceY 5 makes onScroll return
		// false, so the event is not intercepted.
		return (super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event));
	}

	class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return (Math.abs(distanceY) > Math.abs(distanceX));
		}
	}
}
