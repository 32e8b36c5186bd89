/*
 * Builds the address-entry screen. onCreate installs this activity's own view notifier and reads
 * the "delegateId" extra, then sets the layout. The layout change finds the checkbox and save
 * button, attaches their click handlers and then calls init(). The save path ends in submit(),
 * which runs the superclass body on a background task so it never blocks the main thread. The
 * nested builder writes the same "delegateId" key that loadExtras reads back.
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

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressNewActivity_ extends AddressNewActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifier owned by this activity: onCreate makes it the current one while listener
     * registration runs, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onViewChangedNotifier_ is swapped in before initInjection so the static
        // registerOnViewChangedListener call attaches this activity to its own notifier. The
        // previous notifier is restored straight after super.onCreate, so other objects keep
        // theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so the fields assigned in initInjection already exist when
        // notifyViewChanged runs onViewChanged and init().
        setContentView(R.layout.activity_address_new);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // dialog is assigned before super.onCreate runs, so the superclass onCreate can already
        // use it.
        dialog = MainThreadAlertDialogHelper.create(this);
        loadExtras();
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

    public static AddressNewBuilder intent(Context context) {
        return new AddressNewBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks an id; the checks below then skip that
        // listener instead of throwing.
        View view_cb_new_ckbox = hasViews.internalFindViewById(R.id.cb_new_ckbox);
        View view_bt_new_save = hasViews.internalFindViewById(R.id.bt_new_save);
        if (view_cb_new_ckbox!= null) {
            view_cb_new_ckbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddressNewActivity_.this.toggleDefault();
                }
            });
        }
        if (view_bt_new_save!= null) {
            view_bt_new_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddressNewActivity_.this.onNewSave(view);
                }
            });
        }
        // init() runs after the listeners are attached and again on every later setContentView
        // call, because each overload notifies onViewChangedNotifier_.
        init();
    }

    private void loadExtras() {
        // getExtras() is null when the intent carries no extras, and then listenerKey keeps its
        // current value. An intent built with setDelegateId(42) sets listenerKey to 42.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("delegateId")) {
                listenerKey= extras_.getLong("delegateId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras keeps listenerKey in step with the replacement intent; a new
        // intent without the key leaves the old value in place.
        loadExtras();
    }

    public static class AddressNewBuilder
        extends ActivityIntentBuilder<AddressNewBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public AddressNewBuilder(Context context) {
            super(context, AddressNewActivity_.class);
        }

        public AddressNewBuilder setDelegateId(long key) {
            return super.extra("delegateId", key);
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
    void submit() {
        // Returns at once and the superclass submit runs on a background task, so anything it does
        // to views must be posted back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddressNewActivity_.super.submit();
                } catch (final Throwable e) {
                    // Any Throwable, runtime errors included, is handed to the default uncaught
                    // handler for the worker thread rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void onSubmitted(final BaseResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AddressNewActivity_.super.onSubmitted(response);
            }

        }, 0L);
    }

}
