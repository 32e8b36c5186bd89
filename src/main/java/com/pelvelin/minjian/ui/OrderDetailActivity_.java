/*
 * Builds the buyer's order-detail screen on BuyerOrderDetailActivity. It takes a serialized
 * UserOrder from the intent and binds the status, recipient, owner, product, price and action
 * views. Back, contact-owner and action-button clicks, plus the cancel-order menu item, are routed
 * to superclass handlers. Creation runs init_ before super.onCreate, then inflates the layout; the
 * resulting notification binds the fields and ends in initView. Fetching, cancelling and
 * confirming receipt run on a background thread, while handleOrderResponse is queued back onto the
 * main thread so it can update views.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.UserOrder;
import com.pelvelin.minjian.message.response.GetOrderResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderDetailActivity_
    extends BuyerOrderDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The cast is unchecked, so a widget of the wrong class fails with ClassCastException when
     * onViewChanged assigns it. A missing id gives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Per-instance notifier for this screen's view-changed listeners. Each setContentView overload
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ go to this activity's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Setting up the dialog helper and the order extra before super.onCreate makes both
        // available while the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations elsewhere are not attached to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation fires onViewChanged, so initView runs only after the order extra is read and
        // the views are bound.
        setContentView(R.layout.activity_order_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogHelper = MainThreadAlertDialogHelper.create(this);
        readExtras();
    }

    /**
     * Each overload notifies after the content is installed. A repeat call re-binds the fields,
     * re-attaches the listeners and reruns initView.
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
     * Launch entry point. setUserOrder supplies the order the screen shows.
     */
    public static OrderDetailActivityIntentBuilder builder(Context context) {
        return new OrderDetailActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields whose ids are not in the layout stay null.
        statusText = ((TextView) hasViews.internalFindViewById(R.id.order_status));
        recipientText = ((TextView) hasViews.internalFindViewById(R.id.tv_receiver));
        addressText = ((TextView) hasViews.internalFindViewById(R.id.tv_address));
        contactText = ((TextView) hasViews.internalFindViewById(R.id.tv_tel));
        ownerAvatar = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.owner_head));
        ownerNameText = ((TextView) hasViews.internalFindViewById(R.id.owner_name));
        productImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.product_image));
        productNameText = ((TextView) hasViews.internalFindViewById(R.id.product_name));
        produceDaysText = ((TextView) hasViews.internalFindViewById(R.id.produce_days_value));
        unitPriceText = ((TextView) hasViews.internalFindViewById(R.id.product_price_value));
        quantityText = ((TextView) hasViews.internalFindViewById(R.id.product_count));
        totalText = ((TextView) hasViews.internalFindViewById(R.id.about_total));
        headerView = hasViews.internalFindViewById(R.id.comment);
        remarkInput = ((EditText) hasViews.internalFindViewById(R.id.et_comment));
        noteText = ((TextView) hasViews.internalFindViewById(R.id.message));
        orderNumberText = ((TextView) hasViews.internalFindViewById(R.id.order_number));
        createTimeText = ((TextView) hasViews.internalFindViewById(R.id.create_time));
        actionContainer = hasViews.internalFindViewById(R.id.confirm_order_lay);
        actionButton = ((TextView) hasViews.internalFindViewById(R.id.confirm_order));
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        View view_contact_owner = hasViews.internalFindViewById(R.id.contact_owner);
        // A missing back button or contact view is skipped. Clicks call close and contactOwner
        // respectively.
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    OrderDetailActivity_.this.close();
                }

            }
            );
        }
        if (view_contact_owner!= null) {
            view_contact_owner.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    OrderDetailActivity_.this.contactOwner();
                }

            }
            );
        }
        // actionButton is both a bound field and a click target, so the listener is attached only
        // if the field resolved. The click calls the superclass method of the same name.
        if (actionButton!= null) {
            actionButton.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    OrderDetailActivity_.this.actionButton();
                }

            }
            );
        }
        // Runs after all bindings and listeners are in place.
        initView();
    }

    /**
     * Handles only menu_cancel_order, returning true for it. Every other item goes to the
     * superclass, and that method's answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_ = true;
        final int itemId_ = item.getItemId();
        switch (itemId_) {
            case     R.id.menu_cancel_order:
                this.menu_cancel_order();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    /**
     * Reads the order as a Serializable and casts it. A value of another type under this key
     * throws ClassCastException here. An absent key or missing extras leaves order unchanged.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraUserOrder")) {
                order = ((UserOrder) extras_.getSerializable("ExtraUserOrder"));
            }
        }
    }

    /**
     * Re-reads the order when the intent is replaced. A new intent without the key keeps the
     * previous order.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    /**
     * Queues the superclass's response handler on the main thread with no delay, so the view
     * updates it makes happen on the UI thread.
     */
    @Override
    void handleOrderResponse(final GetOrderResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


        	@Override
            public void run() {
                OrderDetailActivity_.super.handleOrderResponse(response);
            }

        }
        , 0L);
    }

    /**
     * Runs the superclass's cancelOrder off the main thread and returns immediately. Any Throwable
     * goes to the default uncaught-exception handler.
     */
    @Override
    void cancelOrder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


        	@Override
            public void execute() {
                try {
                    OrderDetailActivity_.super.cancelOrder();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch and error forwarding, applied to confirmReceipt.
     */
    @Override
    void confirmReceipt() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


        	@Override
            public void execute() {
                try {
                    OrderDetailActivity_.super.confirmReceipt();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch, applied to fetchOrder.
     */
    @Override
    void fetchOrder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


        	@Override
            public void execute() {
                try {
                    OrderDetailActivity_.super.fetchOrder();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Carries the order under the key readExtras expects.
     */
    public static class OrderDetailActivityIntentBuilder
        extends ActivityIntentBuilder<OrderDetailActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public OrderDetailActivityIntentBuilder(Context context) {
            super(context, OrderDetailActivity_.class);
        }

        /**
         * Launcher priority: support fragment, then platform fragment, then an Activity context. A
         * plain context falls back to startActivity and gets no result back.
         */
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
         * Stored under ExtraUserOrder. The builder returns itself for chaining.
         */
        public OrderDetailActivityIntentBuilder setUserOrder(UserOrder userOrder) {
            return super.extra("ExtraUserOrder", userOrder);
        }

    }

}
