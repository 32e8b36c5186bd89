/*
 * Manages the saved address list on top of AddressManagerActivity. Before the superclass onCreate
 * it fills the data and API clients and the dialog, registers with its own notifier and reads two
 * long extras. Setting the layout then binds the list and the add button and calls init(). Loading
 * and deleting run on a background executor. Showing the loaded list, asking for delete
 * confirmation and handling the delete reply are always posted to the main thread, so a deletion
 * can pass from confirmation on the UI thread to the worker and back.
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
import android.widget.ListView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession_;
import com.pelvelin.minjian.message.response.AddressListResponse;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressManagerActivity_ extends AddressManagerActivity implements HasViews, OnViewChangedListener {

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
        // Runs before super.onCreate, so dataClient, apiClient, dialog and the extras are in place
        // when the superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so the list and add button are bound and init()
        // runs only from here on.
        setContentView(R.layout.activity_address_manager);
    }

    private void init_(Bundle savedInstanceState) {
        this.dataClient = new UserSession_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.apiClient = MyApplication_.getInstance();
        this.dialog = MainThreadAlertDialogHelper.create(this);
        readExtras();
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

    public static AddressManagerActivityBuilder intent(Context context) {
        return new AddressManagerActivityBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Reassigned on each notification; a layout without this id leaves listView null before
        // init() is called.
        this.listView = (ListView) finder.internalFindViewById(R.id.add_list);
        View btnAddnew = finder.internalFindViewById(R.id.btn_addnew);
        // The add handler is attached only if the button exists in the current layout.
        if (btnAddnew != null) {
            btnAddnew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddressManagerActivity_.this.openAddAddress();
                }
            });
        }

        // Runs after the list is bound, so init works with the current listView.
        init();
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        // Extras may be absent entirely; each key is then checked on its own, and a missing key
        // keeps the field's previous value.
        if (extras != null) {
            if (extras.containsKey("AddExtraId")) {
                this.listKey = extras.getLong("AddExtraId");
            }
            if (extras.containsKey("delegateId")) {
                this.listenerKey = extras.getLong("delegateId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent updates listKey and listenerKey, but the list is not reloaded and the views
        // are not rebound.
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    void onAddressesLoaded(final AddressListResponse response) {
        // Posted to the main thread with zero delay, so the list can be filled from a response
        // produced by the background load.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddressManagerActivity_.super.onAddressesLoaded(response);
            }
        }, 0L);
    }

    @Override
    void confirmDelete(final int position) {
        // Confirmation is always shown from the main thread, even when a worker calls this; the
        // position is captured at call time.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddressManagerActivity_.super.confirmDelete(position);
            }
        }, 0L);
    }

    @Override
    void onAddressDeleted(final BaseResponse response, final int position) {
        // The delete reply and the position are both captured, so the handler can act on the row
        // that was asked for after the worker finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddressManagerActivity_.super.onAddressDeleted(response, position);
            }
        }, 0L);
    }

    @Override
    void loadAddresses() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddressManagerActivity_.super.loadAddresses();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deleteAddress(final int addressIndex) {
        // The index is captured when the call is made; if the list changes before the task runs,
        // the superclass sees that earlier index.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddressManagerActivity_.super.deleteAddress(addressIndex);
                } catch (Throwable e) {
                    // Failures go to the default uncaught exception handler instead of being
                    // swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class AddressManagerActivityBuilder extends ActivityIntentBuilder<AddressManagerActivityBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AddressManagerActivityBuilder(Context context) {
            super(context, AddressManagerActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, framework fragment, then an Activity context; a
            // plain context starts normally and no result returns.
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

        public AddressManagerActivityBuilder withAddExtraId(long addExtraId) {
            // Writes the AddExtraId key that readExtras reads into listKey.
            return super.extra("AddExtraId", addExtraId);
        }

        public AddressManagerActivityBuilder withDelegateId(long delegateId) {
            // Writes the delegateId key read into listenerKey, the same key the other address
            // screens use.
            return super.extra("delegateId", delegateId);
        }
    }
}
