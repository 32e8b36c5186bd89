/*
 * Backs the bank edit form. Injection creates a UserSession, takes the application client and a
 * dialog helper, and reads the delegate and bank ids from the intent. Setting the layout binds the
 * card, owner and bank name inputs, attaches the back and save handlers and calls init(). submit
 * runs its superclass body on a background task and onSubmitted brings the result back to the main
 * thread. There is no builder, so a caller must put "delegateId" and "BankId" into the Intent
 * itself.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BankEditActivity_ extends BankEditActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifier that every setContentView overload fires, driving onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last lets onViewChanged find the inputs and call init() with every
        // injected field already set.
        setContentView(R.layout.activity_bank_edit);
    }

    private void initInjection(Bundle savedInstanceState) {
        // A new UserSession is built for each activity instance, before listener registration and
        // before super.onCreate.
        repository = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = MyApplication_.getInstance();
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        cardInput = ((EditText) hasViews.internalFindViewById(R.id.et_id));
        nameInput = ((EditText) hasViews.internalFindViewById(R.id.et_owner));
        bankNameInput = ((EditText) hasViews.internalFindViewById(R.id.et_name));
        // The back and save buttons are only looked up for their listeners, and each listener is
        // attached only if its view exists in the layout.
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        View view_bt_edit_save = hasViews.internalFindViewById(R.id.bt_edit_save);
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BankEditActivity_.this.close();
                }

            });
        }
        if (view_bt_edit_save!= null) {
            view_bt_edit_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BankEditActivity_.this.onEditSave(view);
                }

            });
        }
        // init() runs once the three inputs and both click handlers are bound.
        init();
    }

    private void loadExtras() {
        // Both ids are read as longs only when present. With "BankId" set to 5, bankKey becomes 5;
        // an absent key leaves the field unchanged.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("delegateId")) {
                listenerKey = extras_.getLong("delegateId");
            }
            if (extras_.containsKey("BankId")) {
                bankKey = extras_.getLong("BankId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-reads both ids, so listenerKey and bankKey follow the new intent
        // where it carries them.
        loadExtras();
    }

    @Override
    void onSubmitted(final BaseResponse response) {
        // The result is posted to the main thread with no delay, so the superclass handler may
        // update the form or close the screen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BankEditActivity_.super.onSubmitted(response);
            }

        }
, 0);
    }

    @Override
    void submit() {
        // Save returns at once and the superclass submit runs in the background, reaching the main
        // thread again only through onSubmitted.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BankEditActivity_.super.submit();
                } catch (final Throwable e) {
                    // A failure during submission goes to the default uncaught handler of the
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
