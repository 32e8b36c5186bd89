/*
 * Edits or creates a recipient address on top of AddressEditActivity. Before the superclass
 * onCreate, the session, API client and dialog helper are set, and two long extras are read from
 * the intent. Setting the layout binds the three inputs and the default toggle, attaches the
 * toggle and save handlers, then calls init(). Saving runs on a background executor and the save
 * reply is handled on the main thread. The builder writes the same extra keys that readExtras
 * reads, so callers should use its with methods.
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

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession_;
import com.pelvelin.minjian.message.RecipientAddress;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressEditActivity_ extends AddressEditActivity implements HasViews, OnViewChangedListener {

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
        // Runs before super.onCreate, so listenerKey and addressKey are already filled from the
        // intent when the superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding happens only here, through the notifier, so the input fields are null until this
        // line has run.
        setContentView(R.layout.activity_address_edit);
    }

    private void init_(Bundle savedInstanceState) {
        this.userSession = new UserSession_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.apiClient = MyApplication_.getInstance();
        this.toast = MainThreadAlertDialogHelper.create(this);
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

    public static AddressEditActivityBuilder intent(Context context) {
        return new AddressEditActivityBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.nameInput = (EditText) finder.internalFindViewById(R.id.et_edit_name);
        this.telInput = (EditText) finder.internalFindViewById(R.id.et_edit_tel);
        this.addressInput = (EditText) finder.internalFindViewById(R.id.et_edit_add);
        // The default marker is bound as a TextView and is itself the click target, so tapping it
        // calls toggleDefault.
        this.defaultCheckbox = (TextView) finder.internalFindViewById(R.id.cb_new_ckbox);
        View btnSave = finder.internalFindViewById(R.id.bt_edit_save);
        if (defaultCheckbox != null) {
            defaultCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddressEditActivity_.this.toggleDefault();
                }
            });
        }
        // A layout without the save button leaves saving unreachable rather than failing.
        if (btnSave != null) {
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view is passed on, so onEditSave receives the button itself.
                    AddressEditActivity_.this.onEditSave(view);
                }
            });
        }
        // Called after every input is assigned, so init can fill them, for example with an
        // existing address.
        init();
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        // Each key is read independently; a missing key leaves that field at its previous value,
        // and getLong returns 0 only when a key exists but holds no long.
        if (extras != null) {
            if (extras.containsKey("delegateId")) {
                this.listenerKey = extras.getLong("delegateId");
            }
            if (extras.containsKey("AddId")) {
                this.addressKey = extras.getLong("AddId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads both keys, but neither the inputs nor init() are
        // refreshed.
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    void handleSaveResponse(final BaseResponse response, final RecipientAddress address) {
        // Both the response and the address that was saved are captured, so the main-thread
        // handler still sees the exact object that was sent.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddressEditActivity_.super.handleSaveResponse(response, address);
            }
        }, 0L);
    }

    @Override
    void save(final RecipientAddress recipientAddress) {
        // The superclass save runs on a worker thread; this call returns before the request is
        // made, and any failure reaches the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddressEditActivity_.super.save(recipientAddress);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class AddressEditActivityBuilder extends ActivityIntentBuilder<AddressEditActivityBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AddressEditActivityBuilder(Context context) {
            super(context, AddressEditActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, framework fragment, then an Activity context; a
            // plain context starts without a result.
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

        public AddressEditActivityBuilder withDelegateId(long delegateId) {
            // Uses the delegateId key that readExtras looks up, so the value arrives in
            // listenerKey.
            return super.extra("delegateId", delegateId);
        }

        public AddressEditActivityBuilder withAddId(long addid) {
            // The AddId key must match readExtras exactly, including its case, or addressKey is
            // left unset.
            return super.extra("AddId", addid);
        }
    }
}
