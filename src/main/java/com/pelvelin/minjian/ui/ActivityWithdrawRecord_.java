/*
 * Shows the withdrawal record list by extending WithdrawRecordActivity with field setup, view
 * binding and thread routing. onCreate makes this activity's notifier current, fills the session,
 * API and dialog helper, and then sets the layout. Setting the layout fires onViewChanged, which
 * looks up the list and back button and only then calls the superclass's no-argument init. Loading
 * runs on a background executor and record handling is posted to the main thread, so either may be
 * called from any thread.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession_;
import com.pelvelin.minjian.message.response.WithdrawRecordResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityWithdrawRecord_ extends WithdrawRecordActivity implements HasViews, OnViewChangedListener {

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
        // Runs before super.onCreate, so the superclass's onCreate already sees userSession, api
        // and toast set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so later registrations elsewhere do not
        // land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Kept last because setting the layout notifies onViewChangedNotifier_, which calls
        // onViewChanged; view lookup and init() therefore happen only after creation and field
        // setup.
        setContentView(R.layout.activity_withdraw_record);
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
        // Every setContentView overload notifies the listeners, so replacing the layout later
        // rebinds the views and runs init() again.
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

    public static ActivityWithdrawRecordBuilder intent(Context context) {
        return new ActivityWithdrawRecordBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Fields are reassigned on every notification; if the current layout lacks the id,
        // findViewById gives null and the field becomes null.
        this.listView = (ListView) finder.internalFindViewById(R.id.record_list);
        View btnBack = finder.internalFindViewById(R.id.btn_back);

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityWithdrawRecord_.this.backView();
                }
            });
        }
        // Called after listView is assigned, so the superclass init runs with the list already
        // bound.
        init();
    }

    @Override
    void handleRecords(final WithdrawRecordResponse response, final boolean isRefresh) {
        // Queues the superclass handling on the main thread with zero delay, so a response
        // produced on a worker thread can update views; response and isRefresh are captured as
        // finals.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityWithdrawRecord_.super.handleRecords(response, isRefresh);
            }
        }, 0L);
    }

    @Override
    void loadRecords(final boolean isRefresh) {
        // Moves the superclass loading off the caller's thread, so any blocking work it does never
        // runs on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityWithdrawRecord_.super.loadRecords(isRefresh);
                } catch (Throwable e) {
                    // Failures go to the default uncaught exception handler instead of being lost
                    // inside the executor, so a broken load surfaces as an ordinary uncaught
                    // exception.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class ActivityWithdrawRecordBuilder extends ActivityIntentBuilder<ActivityWithdrawRecordBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ActivityWithdrawRecordBuilder(Context context) {
            super(context, ActivityWithdrawRecord_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then framework fragment, then the context when
            // it is an Activity, so the result goes to the most specific caller that is set.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                // A context that is not an Activity cannot receive a result, so this falls back to
                // a plain start and the request code goes unused.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
