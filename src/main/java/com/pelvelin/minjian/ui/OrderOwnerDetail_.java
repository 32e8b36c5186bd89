/*
 * Builds the owner's view of an order on OwnerOrderDetailActivity. It takes a UserOrder from the
 * intent and binds the recipient, address, product, quantity and total views. Call-user and
 * contact-owner clicks go to callBuyer and messageBuyer, and a delivery menu item goes to
 * menu_delivery. Creation runs init_ before super.onCreate, then inflates the layout, which binds
 * the fields and calls initView. deliverOrder and fetchOrder run on a background thread, and
 * handleOrderResponse is queued on the main thread to update the views.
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

public final class OrderOwnerDetail_
    extends OwnerOrderDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The cast is unchecked, so a mismatched widget class throws ClassCastException during
     * binding. A missing id gives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Per-instance notifier that the setContentView overloads fire.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ go to this activity's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The order extra and dialogHelper are in place before the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere are unaffected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating fires onViewChanged, which binds the fields and then calls initView with the
        // order already read.
        setContentView(R.layout.activity_owneroeder_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogHelper = MainThreadAlertDialogHelper.create(this);
        readExtras();
    }

    /**
     * Notifies after the content is installed. A repeat call rebinds the views and reruns
     * initView.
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
     * Launch entry point. setUserOrder supplies the order.
     */
    public static OrderOwnerDetailActivityIntentBuilder builder(Context context) {
        return new OrderOwnerDetailActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id that is not in the layout leaves its field null.
        statusText = ((TextView) hasViews.internalFindViewById(R.id.order_status));
        recipientText = ((TextView) hasViews.internalFindViewById(R.id.tv_receiver));
        contactText = ((TextView) hasViews.internalFindViewById(R.id.tv_tel));
        addressText = ((TextView) hasViews.internalFindViewById(R.id.tv_address));
        inputField = ((EditText) hasViews.internalFindViewById(R.id.et_comment));
        orderNumberText = ((TextView) hasViews.internalFindViewById(R.id.order_number));
        productImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.product_image));
        productNameText = ((TextView) hasViews.internalFindViewById(R.id.product_name));
        produceDaysText = ((TextView) hasViews.internalFindViewById(R.id.produce_days_value));
        unitPriceText = ((TextView) hasViews.internalFindViewById(R.id.product_price_value));
        quantityText = ((TextView) hasViews.internalFindViewById(R.id.product_count));
        totalText = ((TextView) hasViews.internalFindViewById(R.id.pay_price));
        View view_calluser = hasViews.internalFindViewById(R.id.call_user);
        View view_contact_owner = hasViews.internalFindViewById(R.id.contact_owner);
        // The call_user view triggers callBuyer when present.
        if (view_calluser!= null) {
            view_calluser.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    OrderOwnerDetail_.this.callBuyer();
                }

            }
            );
        }
        // The contact_owner view triggers messageBuyer, not a method named after the owner.
        if (view_contact_owner!= null) {
            view_contact_owner.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    OrderOwnerDetail_.this.messageBuyer();
                }

            }
            );
        }
        // Runs after every binding and listener is set.
        initView();
    }

    /**
     * Only menu_delivery is consumed here, returning true. Other items defer to the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_ = true;
        final int itemId_ = item.getItemId();
        switch (itemId_) {
            case     R.id.menu_delivery:
                this.menu_delivery();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    /**
     * Casts the serialized extra to UserOrder. Another type under this key throws
     * ClassCastException. An absent key leaves order unchanged.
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
     * A replacement intent refreshes order only if it carries the key.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    /**
     * Posts the superclass's response handling to the main thread with no delay.
     */
    @Override
    void handleOrderResponse(final GetOrderResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


        	@Override
            public void run() {
                OrderOwnerDetail_.super.handleOrderResponse(response);
            }

        }
        , 0L);
    }

    /**
     * Runs the superclass's deliverOrder off the main thread. Any Throwable is forwarded to the
     * default uncaught-exception handler.
     */
    @Override
    void deliverOrder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


        	@Override
            public void execute() {
                try {
                    OrderOwnerDetail_.super.deliverOrder();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch and forwarding, applied to fetchOrder.
     */
    @Override
    void fetchOrder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


        	@Override
            public void execute() {
                try {
                    OrderOwnerDetail_.super.fetchOrder();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Writes the order under the key readExtras reads.
     */
    public static class OrderOwnerDetailActivityIntentBuilder
        extends ActivityIntentBuilder<OrderOwnerDetailActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public OrderOwnerDetailActivityIntentBuilder(Context context) {
            super(context, OrderOwnerDetail_.class);
        }

        /**
         * Launcher priority: support fragment, platform fragment, then an Activity context. A
         * non-Activity context uses startActivity and receives no result.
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
        public OrderOwnerDetailActivityIntentBuilder setUserOrder(UserOrder userOrder) {
            return super.extra("ExtraUserOrder", userOrder);
        }

    }

}
