/*
 * Asks a listener for more data when the user starts a touch scroll while the list's last item is
 * visible. onScroll records the end of the visible range and the item count, and
 * onScrollStateChanged compares them. A loading flag makes the request fire once until the owner
 * calls finishLoading.
 */
package com.pelvelin.minjian.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }

    private LayoutInflater inflater;

    private int totalItemCount, lastVisibleItem;
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;


    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int itemCount) {
        // One past the last visible index, so it equals the total exactly when the last row is in
        // view, e.g. first 15, visible 5, total 20.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totalItemCount = itemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when a touch scroll begins, not on fling or idle.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (!loading) {
                loading = true;
                // Called without a null check, so setLoadMoreListen must have been called first.
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void setLoadMoreListen(OnLoadMoreListener l) {

        loadMoreListener = l;
    }

    public void finishLoading() {

        // Must be called after each load finishes; until then no further requests are made.
        loading = false;
    }

}
