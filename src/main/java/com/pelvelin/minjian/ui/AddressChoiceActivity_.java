/*
 * Lets the user pick a recipient address, extending AddressSelectActivity with intent reading,
 * view binding, an options menu and thread routing. During onCreate the activity registers with
 * its own notifier, sets the dialog helper and reads the delegateId extra, all before the
 * superclass onCreate runs. Setting the layout then binds the list and calls init(). Address
 * loading always runs on a background executor and address handling on the main thread. The menu
 * item opens the address manager.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.AddressListResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressChoiceActivity_ extends AddressSelectActivity implements HasViews, OnViewChangedListener {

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
        // Runs before super.onCreate, so toast and listenerKey are already set when the superclass
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through onViewChangedNotifier_, so the list is bound and init()
        // runs only once the layout exists.
        setContentView(R.layout.activity_address_choice);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.toast = MainThreadAlertDialogHelper.create(this);
        readDelegateId();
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

    public static AddressChoiceActivityBuilder intent(Context context) {
        return new AddressChoiceActivityBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // init() is called only after the list lookup, so it always runs with listView assigned,
        // or null if the layout has no such id.
        this.listView = (ListView) finder.internalFindViewById(R.id.address_choice);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before super so the superclass return value still controls whether
        // the menu is displayed.
        getMenuInflater().inflate(R.menu.addressmanager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_address_manager) {
            openAddressManager();
            // Consumes the tap for the manager item; all other items go to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void readDelegateId() {
        Bundle args_ = getIntent().getExtras();
        // Both checks are needed: getExtras is null when the intent has no extras, and without the
        // key listenerKey keeps whatever value it already held.
        if (args_ != null && args_.containsKey("delegateId")) {
            listenerKey = args_.getLong("delegateId");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra whenever the intent is replaced, so listenerKey follows the new
        // intent; the list is not reloaded here.
        super.setIntent(newIntent);
        readDelegateId();
    }

    @Override
    void handleAddresses(final AddressListResponse response) {
        // Posts the superclass handling to the main thread with zero delay, so a response from the
        // background load can safely touch the list.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddressChoiceActivity_.super.handleAddresses(response);
            }
        }, 0L);
    }

    @Override
    void loadAddresses() {
        // Loading runs off the caller's thread; failures are passed to the default uncaught
        // exception handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddressChoiceActivity_.super.loadAddresses();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class AddressChoiceActivityBuilder extends ActivityIntentBuilder<AddressChoiceActivityBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AddressChoiceActivityBuilder(Context context) {
            super(context, AddressChoiceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, framework fragment, then an Activity context; any
            // other context starts plainly and gets no result.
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
