/*
 * Runs the withdrawal screen on top of WithdrawActivity: it fills the injected fields, binds six
 * labels and two clickable views, and wires an options menu to the record screen. onCreate makes
 * this activity's notifier current, registers the activity, runs the superclass onCreate and then
 * sets the layout, which triggers onViewChanged and finally init(). Wallet loading and sending a
 * withdrawal run on a background executor. Showing the wallet, showing banks and handling the
 * withdrawal reply are always posted to the main thread. A network result can therefore be passed
 * straight to those methods from a worker thread.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession_;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseBank;
import com.pelvelin.minjian.message.response.WalletResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityWithdraw_ extends WithdrawActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered during init_ go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Field setup and listener registration must precede super.onCreate, because only while
        // onViewChangedNotifier_ is current does registration attach this activity to its own
        // notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what fires onViewChanged; nothing is bound before this line,
        // so code in the superclass onCreate cannot use the labels.
        setContentView(R.layout.activity_withdraw);
    }

    private void init_(Bundle savedInstanceState) {
        this.userSession = new UserSession_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.api = MyApplication_.getInstance();
        this.toast = MainThreadAlertDialogHelper.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the layout is in place, so a second setContentView rebinds
        // every label and calls init() again.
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

    public static ActivityWithdrawBuilder intent(Context context) {
        return new ActivityWithdrawBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.allLabel = (TextView) finder.internalFindViewById(R.id.tv_transaction_amount);
        this.cashingLabel = (TextView) finder.internalFindViewById(R.id.tv_freezing_amount);
        this.cashedLabel = (TextView) finder.internalFindViewById(R.id.tv_extracted_amount);
        this.moneyLabel = (TextView) finder.internalFindViewById(R.id.tv_canextracted_amount);
        this.bankLabel = (TextView) finder.internalFindViewById(R.id.tv_bank_account);
        // The amount field is bound as a TextView, so only TextView methods are available on
        // amountInput regardless of the widget in the layout.
        this.amountInput = (TextView) finder.internalFindViewById(R.id.et_withdraw_amount);
        View bank_choose = finder.internalFindViewById(R.id.bank_choose);
        View btnWithdraw = finder.internalFindViewById(R.id.btn_withdraw);

        // Click handlers are attached only to views present in the layout; a missing view leaves
        // that action unreachable instead of throwing.
        if (bank_choose != null) {
            bank_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityWithdraw_.this.withdrawBank();
                }
            });
        }

        if (btnWithdraw != null) {
            btnWithdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityWithdraw_.this.submitWithdraw();
                }
            });
        }
        // Runs after every field above is assigned, so init sees the bound labels, or null for
        // any id the layout lacks.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu before deferring to super, so the superclass may add further items and
        // its return value decides whether the menu shows.
        getMenuInflater().inflate(R.menu.withdraw, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_withdraw) {
            cashLogs();
            // Returning true marks the tap as handled so the default handling is skipped; any
            // other item falls through to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void showWallet(final WalletResponse response) {
        // Posts the wallet display to the main thread with no delay, so it can be called with a
        // response from the background load.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWithdraw_.super.showWallet(response);
            }
        }, 0L);
    }

    @Override
    void showBanks(final ResponseBank response) {
        // Same main-thread hop for the bank list; the response is captured final and used when the
        // queued task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWithdraw_.super.showBanks(response);
            }
        }, 0L);
    }

    @Override
    void handleWithdrawResponse(final BaseResponse response) {
        // The withdrawal reply is also handled on the main thread, since sendWithdraw runs its
        // superclass body on a worker.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWithdraw_.super.handleWithdrawResponse(response);
            }
        }, 0L);
    }

    @Override
    void loadWallet() {
        // The superclass wallet load runs on a background thread; the call returns at once, before
        // any load work starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWithdraw_.super.loadWallet();
                } catch (Throwable e) {
                    // An exception from the load reaches the default uncaught exception handler
                    // rather than vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendWithdraw(final int amount) {
        // The amount is captured when sendWithdraw is called, so later edits to the input do not
        // change the value sent; the call returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWithdraw_.super.sendWithdraw(amount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class ActivityWithdrawBuilder extends ActivityIntentBuilder<ActivityWithdrawBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityWithdrawBuilder(Context context) {
            super(context, ActivityWithdraw_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Same launch order as other builders: support fragment, framework fragment, then an
            // Activity context; a plain context starts without a result.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
