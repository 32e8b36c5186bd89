// Stand-in for trinea's AutoScrollViewPager: a support-library ViewPager that moves to the next
// page by itself every interval (a main-looper Handler), wrapping to page 0 after the last one
// when cycle is on (the default), stopping at the last page when off. A touch pauses it while the
// finger is down when stopScrollWhenTouch is on (the default).
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private boolean running;
    private boolean pausedByTouch;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next < count) {
                    setCurrentItem(next, true);
                } else if (cycle) {
                    // When cycle is on, this stub jumps back to page 0 without animation, while
                    // the library's border animation is on by default and animates that wrap.
                    setCurrentItem(0, false);
                } else {
                    running = false;
                    return;
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        running = true;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void setInterval(long interval) {
        // This stub raises any interval below 1 ms to 1; the library stores the value as given.
        this.interval = Math.max(1, interval);
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && running) {
                pausedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
                pausedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, interval);
        }
    }
}
