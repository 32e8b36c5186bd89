/*
 * Builds the new-order screen on top of OrderConfirmActivity. It reads product and owner details
 * from intent extras, binds the layout's views to superclass fields, and wires the add, reduce,
 * address and confirm clicks to the superclass's handlers. Creation runs init_ (listener
 * registration, dialog helper, extras) before super.onCreate and only then inflates the layout.
 * Inflating triggers onViewChanged and finally initViews, so initViews sees both the extras and
 * the bound views. Address loading and order sending run on a background thread, and the loaded
 * address list is handed back on the main thread. The nested builder writes the same extra keys
 * that readExtras reads.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.CreateOrderRequest;
import com.pelvelin.minjian.message.response.AddressListResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewOrderActivity_
    extends OrderConfirmActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The cast is unchecked, so the type the caller assigns to decides the result. If an id
     * belongs to a different widget class, onViewChanged fails with ClassCastException at that
     * assignment. An id that is not in the layout yields null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Per-instance notifier that collects this activity's view-changed listeners. The three
     * setContentView overloads fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ go to this activity's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so that dialogHelper and the extras-backed fields are
        // already set while the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whichever notifier was active before, so registrations made later by other
        // components do not land on this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, which binds fields and calls initViews. That is why
        // this step comes after the extras are read.
        setContentView(R.layout.activity_new_order);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogHelper = MainThreadAlertDialogHelper.create(this);
        readExtras();
    }

    /**
     * Notifies only after the superclass has installed the content, so onViewChanged finds views
     * in the new hierarchy. Calling any overload again re-binds the fields, re-attaches the
     * listeners and runs initViews once more.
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
     * Starting point for launching this screen: chain the setters to add extras, then start it
     * through the builder.
     */
    public static NewOrderActivityIntentBuilder builder(Context context) {
        return new NewOrderActivityIntentBuilder(context);
    }

    /**
     * A view id that is missing from the inflated layout leaves its field null. The superclass
     * code must tolerate that.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        productImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.product_image));
        productNameText = ((TextView) hasViews.internalFindViewById(R.id.product_name));
        produceDaysText = ((TextView) hasViews.internalFindViewById(R.id.produce_days_value));
        priceText = ((TextView) hasViews.internalFindViewById(R.id.product_price_value));
        totalPriceText = ((TextView) hasViews.internalFindViewById(R.id.order_price));
        emptyAddressView = hasViews.internalFindViewById(R.id.select_address_tip);
        addAddressHint = hasViews.internalFindViewById(R.id.no_address_lay);
        addressPanel = hasViews.internalFindViewById(R.id.address_lay);
        recipientName = ((TextView) hasViews.internalFindViewById(R.id.tv_receiver));
        recipientPhone = ((TextView) hasViews.internalFindViewById(R.id.tv_phone));
        addressText = ((TextView) hasViews.internalFindViewById(R.id.tv_address));
        ownerAvatar = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.owner_head));
        ownerNameText = ((TextView) hasViews.internalFindViewById(R.id.owner_name));
        noteInput = ((EditText) hasViews.internalFindViewById(R.id.et_note));
        quantityText = ((TextView) hasViews.internalFindViewById(R.id.quantity));
        View view_add = hasViews.internalFindViewById(R.id.add);
        View view_reduce = hasViews.internalFindViewById(R.id.reduce);
        View view_address = hasViews.internalFindViewById(R.id.address_layout);
        View view_submit = hasViews.internalFindViewById(R.id.confirm_order);
        // Click targets that are absent from the layout are skipped rather than dereferenced. Each
        // listener forwards to the superclass handler on the main thread.
        if (view_add!= null) {
            view_add.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    NewOrderActivity_.this.increaseQuantity();
                }

            }
            );
        }
        if (view_reduce!= null) {
            view_reduce.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    NewOrderActivity_.this.decreaseQuantity();
                }

            }
            );
        }
        if (view_address!= null) {
            view_address.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    NewOrderActivity_.this.chooseAddress();
                }

            }
            );
        }
        if (view_submit!= null) {
            view_submit.setOnClickListener(new View.OnClickListener() {


            	@Override
                public void onClick(View view) {
                    NewOrderActivity_.this.submitOrder();
                }

            }
            );
        }
        // Runs last, after every field above is bound and every present target has its listener.
        initViews();
    }

    /**
     * Copies only the keys that are present, so a missing key leaves its field at its current
     * value. With no extras at all, nothing changes. Bundle.getInt returns 0 if a value of another
     * type sits under the key.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraProductId")) {
                productId = extras_.getInt("ExtraProductId");
            }
            if (extras_.containsKey("ExtraProductName")) {
                productName = extras_.getString("ExtraProductName");
            }
            if (extras_.containsKey("ExtraProductDays")) {
                produceDays = extras_.getInt("ExtraProductDays");
            }
            if (extras_.containsKey("ExtraPrice")) {
                price = extras_.getInt("ExtraPrice");
            }
            // The OwnerId and OwnerName extras fill the owner fields.
            if (extras_.containsKey("OwnerId")) {
                ownerId = extras_.getInt("OwnerId");
            }
            if (extras_.containsKey("OwnerName")) {
                ownerName = extras_.getString("OwnerName");
            }
        }
    }

    /**
     * Replaces the intent and re-reads its extras. Keys the new intent lacks keep the values taken
     * from the previous intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is routed, to onAddressPicked with the raw result code and data.
        // Results for any other code reach only the superclass.
        switch (requestCode) {
            case  1 :
                this.onAddressPicked(resultCode, data);
                break;
        }
    }

    /**
     * Queues the superclass's handler on the main thread with no delay, so it can update views
     * even when called from the background address load.
     */
    @Override
    void onAddressesLoaded(final AddressListResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


        	@Override
            public void run() {
                NewOrderActivity_.super.onAddressesLoaded(response);
            }

        }
        , 0L);
    }

    /**
     * Runs the superclass's sendOrder on a background thread and returns at once. Any Throwable it
     * throws is passed to the default uncaught-exception handler instead of ending silently inside
     * the executor.
     */
    @Override
    void sendOrder(final CreateOrderRequest request) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


        	@Override
            public void execute() {
                try {
                    NewOrderActivity_.super.sendOrder(request);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch and error forwarding as sendOrder, applied to the superclass's
     * loadAddress.
     */
    @Override
    void loadAddress() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


        	@Override
            public void execute() {
                try {
                    NewOrderActivity_.super.loadAddress();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The extra keys written by this builder's setters must match the strings in readExtras
     * exactly. Otherwise the screen keeps its field defaults.
     */
    public static class NewOrderActivityIntentBuilder
        extends ActivityIntentBuilder<NewOrderActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public NewOrderActivityIntentBuilder(Context context) {
            super(context, NewOrderActivity_.class);
        }

        /**
         * Chooses a launcher in this order: support fragment, platform fragment, then the context
         * if it is an Activity. A non-Activity context can only use plain startActivity, so no
         * result comes back for requestCode in that case.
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
         * Each setter writes one extra and returns the builder for chaining. setProductDays fills
         * produceDays, setPrice fills price, and the owner setters fill ownerId and ownerName.
         */
        public NewOrderActivityIntentBuilder setProductId(int productId) {
            return super.extra("ExtraProductId", productId);
        }

        public NewOrderActivityIntentBuilder setProductName(String productName) {
            return super.extra("ExtraProductName", productName);
        }

        public NewOrderActivityIntentBuilder setProductDays(int produceDays) {
            return super.extra("ExtraProductDays", produceDays);
        }

        public NewOrderActivityIntentBuilder setPrice(int price) {
            return super.extra("ExtraPrice", price);
        }

        public NewOrderActivityIntentBuilder setOwnerId(int ownerId) {
            return super.extra("OwnerId", ownerId);
        }

        public NewOrderActivityIntentBuilder setOwnerName(String ownerName) {
            return super.extra("OwnerName", ownerName);
        }

    }

}
