/*
 * Binds the order-payment screen on top of PayActivity and routes its calls to the right threads.
 * init_ obtains the dialog helper and reads the order extras before the base onCreate runs; the
 * activity_pay_order layout is set afterwards. onViewChanged then binds the text views and
 * checkboxes, attaches back, Alipay, WeChat and pay click handlers, and calls initViews.
 * payWithAlipay and payWithWxPay run on a background executor, and handleAlipayResult is re-posted
 * to the main thread. The IntentBuilder_ setters write the same extra keys that loadExtras reads.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvelin.minjian.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PayOrderActivity_
    extends PayActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * This activity's own notifier. While it is current, init_ registers the activity on it, and
     * the setContentView overrides fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the base class is created, then restore the previous one
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration inside init_ must happen while onViewChangedNotifier_ is current, otherwise
        // onViewChanged would never be called for this activity.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means view binding and initViews come after the
        // base class has finished its onCreate.
        setContentView(R.layout.activity_pay_order);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        progress = MainThreadAlertDialogHelper.create(this);
        // Because loadExtras runs here, orderId, payDescription, amountCents and callbackKey are
        // already filled when super.onCreate and later initViews run.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies listeners only after the base call has installed the views; the other two
        // overloads follow the same order.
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

    public static PayOrderActivity_ .IntentBuilder_ intent(Context context) {
        return new PayOrderActivity_ .IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        descriptionView = ((TextView) hasViews.internalFindViewById(R.id.tv_pay_who));
        amountView = ((TextView) hasViews.internalFindViewById(R.id.pay_price));
        confirmView = ((TextView) hasViews.internalFindViewById(R.id.btn_pay));
        alipayCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.cb_alipay));
        wxCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.cb_weixin));
        // The back, Alipay and WeChat rows are kept only as locals, because they are needed just
        // for their click handlers.
        View _input_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        View _input_btn_alipay = hasViews.internalFindViewById(R.id.btn_alipay);
        View _input_btn_weixinpay = hasViews.internalFindViewById(R.id.btn_weixinpay);
        if (_input_btn_back!= null) {
            _input_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PayOrderActivity_ .this.cancelPay();
                }

            }
            );
        }
        if (_input_btn_alipay!= null) {
            _input_btn_alipay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PayOrderActivity_ .this.selectAlipay();
                }

            }
            );
        }
        if (_input_btn_weixinpay!= null) {
            _input_btn_weixinpay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PayOrderActivity_ .this.selectWxPay();
                }

            }
            );
        }
        // confirmView serves as the pay button; clicking it calls pay.
        if (confirmView!= null) {
            confirmView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PayOrderActivity_ .this.pay();
                }

            }
            );
        }
        // initViews runs once all views and handlers are in place.
        initViews();
    }

    /**
     * Copies only keys that are present, so a missing key leaves its field unchanged. The getter
     * types must match what the builder stores: a key holding another type reads back as the
     * Bundle default, 0 for getInt and getLong.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraOrderId")) {
                orderId = extras_.getInt("ExtraOrderId");
            }
            if (extras_.containsKey("ExtraPayName")) {
                payDescription = extras_.getString("ExtraPayName");
            }
            if (extras_.containsKey("ExtraOrderPrice")) {
                amountCents = extras_.getInt("ExtraOrderPrice");
            }
            if (extras_.containsKey("delegateId")) {
                callbackKey = extras_.getLong("delegateId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced, so the order fields follow the new
        // Intent. Keys absent from it keep their earlier values.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    void handleAlipayResult(final String result) {
        // Zero-delay post to the main thread, so the payment result can be reported from a worker
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PayOrderActivity_.super.handleAlipayResult(result);
            }

        }
        , 0L);
    }

    @Override
    void payWithAlipay() {
        // Runs the base Alipay flow off the main thread; a Throwable goes to the default
        // uncaught-exception handler instead of vanishing with the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PayOrderActivity_.super.payWithAlipay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void payWithWxPay() {
        // Same background dispatch as payWithAlipay, for the WeChat payment path.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PayOrderActivity_.super.payWithWxPay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder <PayOrderActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, PayOrderActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public PayOrderActivity_.IntentBuilder_ orderId(int orderId) {
            // Stored as an int under ExtraOrderId, which is the key and type loadExtras reads into
            // orderId.
            return super.extra("ExtraOrderId", orderId);
        }

        public PayOrderActivity_.IntentBuilder_ payName(String payName) {
            return super.extra("ExtraPayName", payName);
        }

        public PayOrderActivity_.IntentBuilder_ orderPrice(int orderPrice) {
            // Stored as an int under ExtraOrderPrice and read back into amountCents unchanged,
            // e.g. orderPrice(1999) yields amountCents 1999.
            return super.extra("ExtraOrderPrice", orderPrice);
        }

        public PayOrderActivity_.IntentBuilder_ delegateId(long delegateId) {
            // Stored as a long under delegateId to match loadExtras' getLong into callbackKey; for
            // example, delegateId(5L) reads back as 5.
            return super.extra("delegateId", delegateId);
        }

    }

}
