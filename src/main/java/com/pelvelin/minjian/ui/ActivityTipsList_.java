/*
 * Tip-order list screen built on TipRecordActivity. Before super.onCreate, init_ registers for
 * view changes, sets the toast helper and reads the owner-order flag from the launching intent.
 * Loading activity_tip_list then binds the swipe-refresh layout and the list, hooks the back
 * button and calls initView(). fetchOrders runs on a background executor, and handleOrders is
 * posted to the main thread for the view work. A later setIntent re-reads the flag.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.GetOrdersResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityTipsList_
    extends TipRecordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The unchecked cast matches whatever View type the caller assigns to; a missing id returns
     * null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener, then restores
        // the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout calls onViewChanged through the overrides below, which binds the list
        // views and runs initView().
        setContentView(R.layout.activity_tip_list);
    }

    /**
     * The flag is read here, before super.onCreate, so ownerMode already holds the intent's value
     * when the base onCreate and the later initView run.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        toast = MainThreadAlertDialogHelper.create(this);
        readOwnerOrderFlag();
    }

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
     * This Builder has no setter for ExtraOwnerOrder. Unless that extra is added another way,
     * ownerMode keeps whatever value it already has.
     */
    public static ActivityTipsList_ .Builder intent(Context context) {
        return new ActivityTipsList_ .Builder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // refreshLayout and orderList must be bound before initView() is called at the end of this
        // method.
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        orderList = ((SwipeListView) hasViews.internalFindViewById(R.id.list_view));
        View view_back = hasViews.internalFindViewById(R.id.btn_back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTipsList_.this.backView();
                }

            }
            );
        }
        initView();
    }

    /**
     * ownerMode is set only when the extra "ExtraOwnerOrder" is present. With no extras, or no
     * such key, the current value is kept.
     */
    private void readOwnerOrderFlag() {
        // getExtras returns null for an intent with no extras, hence the outer check. Example:
        // extras {ExtraOwnerOrder: true} set ownerMode to true. If that key holds a non-boolean
        // value, Bundle.getBoolean returns its default, false.
        android.content.Intent intent = getIntent();
        android.os.Bundle extras_ = intent.getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("ExtraOwnerOrder")) {
                this.ownerMode = extras_.getBoolean("ExtraOwnerOrder");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only ownerMode is updated. Nothing here fetches orders again or redraws the list.
        super.setIntent(newIntent);
        readOwnerOrderFlag();
    }

    @Override
    void handleOrders(final GetOrdersResponse orders, final boolean success) {
        // orders and success are captured as final and passed unchanged to the base handleOrders
        // on the main thread. This call returns before that runs.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityTipsList_.super.handleOrders(orders, success);
            }

        }, 0);
    }

    @Override
    void fetchOrders(final boolean refresh) {
        // Runs the base fetchOrders on a worker thread with refresh passed through. A Throwable
        // goes to the default uncaught exception handler instead of vanishing in the executor.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityTipsList_.super.fetchOrders(refresh);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class Builder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<ActivityTipsList_ .Builder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public Builder(Context context) {
            super(context, ActivityTipsList_ .class);
        }

        /**
         * Launchers are tried in order: support fragment, framework fragment, Activity context,
         * and finally a plain startActivity that ignores requestCode.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
