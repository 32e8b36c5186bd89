/*
 * Sets up the bank selection screen. After apiClient and dialog are injected, setting the layout
 * binds the bank list and calls init(). An options menu adds a manager entry that calls
 * openManager(). loadBanks runs its superclass body on a background task and onBanksLoaded posts
 * its superclass body back to the main thread, so fetching and list updates each happen on their
 * own thread. No extras are read, and the builder only names the activity class.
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
import android.widget.ListView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.ResponseBank;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BankChoiceActivity_ extends BankChoiceActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifier fired by every setContentView overload; onCreate makes it current only while this
     * activity registers as listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing onViewChangedNotifier_ before initInjection ties the static listener
        // registration to this activity; the old notifier is restored once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, which binds listView before init() is
        // called.
        setContentView(R.layout.activity_bank_choice);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = MyApplication_.getInstance();
        dialog = MainThreadAlertDialogHelper.create(this);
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

    public static BankChoiceBuilder intent(Context context) {
        return new BankChoiceBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView is null if the layout has no bank_choice id, and init() is still called.
        listView = ((ListView) hasViews.internalFindViewById(R.id.bank_choice));
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before delegating, so the superclass result decides whether it is
        // shown.
        getMenuInflater().inflate(R.menu.bankmanager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            // Only the manager entry is consumed here, and returning true ends its handling; every
            // other id falls through to the superclass.
            case R.id.menu_bank_manager:
                openManager();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public static class BankChoiceBuilder
        extends ActivityIntentBuilder<BankChoiceBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public BankChoiceBuilder(Context context) {
            super(context, BankChoiceActivity_.class);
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

    }

    @Override
    void onBanksLoaded(final ResponseBank result) {
        // Posts the superclass handler to the main thread with no delay, carrying the ResponseBank
        // unchanged from whichever thread loaded it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BankChoiceActivity_.super.onBanksLoaded(result);
            }

        }
, 0);
    }

    @Override
    void loadBanks() {
        // Returns immediately; the superclass load runs on a background task and must deliver its
        // result through onBanksLoaded to reach the list.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BankChoiceActivity_.super.loadBanks();
                } catch (final Throwable e) {
                    // Errors from the background load are forwarded to the default uncaught
                    // handler of the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
