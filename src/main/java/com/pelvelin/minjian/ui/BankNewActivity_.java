/*
 * Backs the add-bank form as a subclass of AddBankActivity. Injection sets userSession, apiClient
 * and dialogs, and setting the layout binds the card number, owner and bank name inputs before
 * calling init(). Saving starts from the options menu, whose save entry calls submit() on the main
 * thread. sendRequest runs its superclass body on a background task, and onAddResult posts the
 * NewBankResponse back to the main thread. The builder adds no extras and only names this class for
 * launch.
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
import android.widget.EditText;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.NewBankResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BankNewActivity_ extends AddBankActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifier that every setContentView overload fires, so onViewChanged rebinds the inputs after
     * each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making onViewChangedNotifier_ current during initInjection attaches this activity as its
        // listener; the previous notifier comes back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last lets onViewChanged find the inputs once userSession, apiClient
        // and dialogs are already assigned.
        setContentView(R.layout.activity_bank_new);
    }

    private void initInjection(Bundle savedInstanceState) {
        userSession = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(this);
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

    public static BankNewBuilder intent(Context context) {
        return new BankNewBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent, and the cast throws if the view is not an
        // EditText.
        cardNumberInput = ((EditText) hasViews.internalFindViewById(R.id.et_id));
        ownerInput = ((EditText) hasViews.internalFindViewById(R.id.et_owner));
        bankNameInput = ((EditText) hasViews.internalFindViewById(R.id.et_name));
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu is inflated before delegating, so the superclass return value decides
        // whether it is shown.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case R.id.menu_save:
                // submit() is not overridden here, so it runs directly on the main thread; only
                // sendRequest is moved to a background task.
                submit();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public static class BankNewBuilder
        extends ActivityIntentBuilder<BankNewBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public BankNewBuilder(Context context) {
            super(context, BankNewActivity_.class);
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
    void onAddResult(final NewBankResponse response) {
        // The NewBankResponse is posted unchanged to the main thread with no delay, where the
        // superclass handler can update the screen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BankNewActivity_.super.onAddResult(response);
            }

        }
, 0);
    }

    @Override
    void sendRequest() {
        // The caller returns at once and the request runs in the background; its result reaches
        // the form only through onAddResult.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BankNewActivity_.super.sendRequest();
                } catch (final Throwable e) {
                    // Errors from the request go to the default uncaught handler of the worker
                    // thread instead of being lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
