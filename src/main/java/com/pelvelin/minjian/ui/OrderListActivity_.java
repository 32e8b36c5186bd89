/*
 * Builds the order-list screen on OrderListActivity. It binds a swipe-refresh layout, a list, and
 * two tabs with indicator views, and routes tab clicks to ongoingTab and completedTab. It also
 * takes an ownerMode flag from the intent. After init_ and super.onCreate, inflating the layout
 * binds the views and calls init. fetchOrders runs on a background thread, and
 * handleOrdersResponse is queued on the main thread. The builder can only be created from a
 * support Fragment.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.GetOrdersResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderListActivity_
    extends OrderListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The cast is unchecked. A list or refresh id bound to another widget class throws
     * ClassCastException in onViewChanged.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Per-instance notifier fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ go to this activity's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // ownerMode and dialogHelper are set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so only registrations made during init_ target this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation triggers onViewChanged, so init runs after ownerMode is known and the views
        // are bound.
        setContentView(R.layout.activity_order_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogHelper = MainThreadAlertDialogHelper.create(this);
        readExtras();
    }

    /**
     * Notifies after installing content. Any later call rebinds the views and runs init again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The only launch entry point takes a support Fragment, so this screen's result is delivered
     * to that fragment.
     */
    public static OrderListActivityIntentBuilder builder(android.support.v4.app.Fragment fragment) {
        return new OrderListActivityIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves its field null.
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        orderList = ((SwipeListView) hasViews.internalFindViewById(R.id.list_view));
        ongoingTab = ((TextView) hasViews.internalFindViewById(R.id.wait_order));
        completedTab = ((TextView) hasViews.internalFindViewById(R.id.close_order));
        ongoingIndicator = hasViews.internalFindViewById(R.id.wait_order_line);
        completedIndicator = hasViews.internalFindViewById(R.id.close_order_line);
        // Each tab gets its listener only if it was found. Clicks switch through ongoingTab or
        // completedTab.
        if (ongoingTab!= null) {
            ongoingTab.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    OrderListActivity_.this.ongoingTab();
                }

            }
            );
        }
        if (completedTab!= null) {
            completedTab.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    OrderListActivity_.this.completedTab();
                }

            }
            );
        }
        // Runs once all views are bound and the tab listeners are set.
        init();
    }

    /**
     * Only ExtraOwnerOrder is read. If it is absent, ownerMode keeps its current value.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraOwnerOrder")) {
                ownerMode = extras_.getBoolean("ExtraOwnerOrder");
            }
        }
    }

    /**
     * Re-reads ownerMode from a replacement intent. Without the key, the prior value stays.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    void handleOrdersResponse(final GetOrdersResponse response, final boolean refresh) {
        // Posts the list update to the UI thread. The refresh flag is passed through unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


        	@Override
            public void run() {
                OrderListActivity_.super.handleOrdersResponse(response, refresh);
            }

        }
        , 0L);
    }

    /**
     * Runs the superclass fetch on a background thread with the same refresh flag and returns at
     * once. Any Throwable is handed to the default uncaught-exception handler.
     */
    @Override
    void fetchOrders(final boolean refresh) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


        	@Override
            public void execute() {
                try {
                    OrderListActivity_.super.fetchOrders(refresh);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class OrderListActivityIntentBuilder
        extends ActivityIntentBuilder<OrderListActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        /**
         * The fragment is dereferenced for its host activity before anything else, so it cannot be
         * null. supportFragment is therefore always set, and startForResult always takes its first
         * branch.
         */
        public OrderListActivityIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OrderListActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under ExtraOwnerOrder, which readExtras maps to ownerMode.
         */
        public OrderListActivityIntentBuilder setOwnerOrder(boolean ownerOrder) {
            return super.extra("ExtraOwnerOrder", ownerOrder);
        }

    }

}
