/*
 * Binds the password-reset screen on top of ResetPasswordActivity and moves its calls onto the
 * right threads. onCreate registers this activity for view-change callbacks and gets the dialog
 * helper before the base onCreate runs, then sets the activity_password layout. Setting the layout
 * fires onViewChanged, which fills the input fields, attaches the two click handlers and finally
 * calls initPage. onCodeSent and handlePasswordChangeResponse are re-posted to the main thread, while
 * requestPasswordChange runs on a background executor. intent() returns a builder for starting this
 * screen.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswordActivity_
    extends ResetPasswordActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifier owned by this activity. Listeners registered while it is the current notifier are
     * called back from the setContentView overrides below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the base class is created, then restore the previous one
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while onViewChangedNotifier_ is current, so that its
        // registerOnViewChangedListener call lands on this activity's notifier and not on the
        // previously active one.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations elsewhere from being attached
        // to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so onViewChanged, and initPage
        // through it, always run after the base class's own onCreate.
        setContentView(R.layout.activity_password);
    }

    /**
     * Runs before any layout exists, so only non-view state is prepared here; the view fields stay
     * unset until onViewChanged.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialogHelper = MainThreadAlertDialogHelper.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload first installs the views and then notifies listeners, so
        // findViewById in onViewChanged sees the new hierarchy.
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

    public static PasswordActivity_ .IntentBuilder_ intent(Context context) {
        return new PasswordActivity_ .IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no such id; the fields are assigned either
        // way, and only the listener wiring below checks for null.
        phoneInput = ((EditText) hasViews.internalFindViewById(R.id.editAccount));
        newPasswordInput = ((EditText) hasViews.internalFindViewById(R.id.editPassword));
        confirmPasswordInput = ((EditText) hasViews.internalFindViewById(R.id.editConfirmPassword));
        codeInput = ((EditText) hasViews.internalFindViewById(R.id.editVerificationCode));
        sendCodeButton = ((TextView) hasViews.internalFindViewById(R.id.btnSendVerificationCode));
        // The view with id btnConfirm is stored as confirmButton, and its click handler below
        // calls resetPassword.
        confirmButton = hasViews.internalFindViewById(R.id.btnConfirm);
        if (sendCodeButton!= null) {
            sendCodeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PasswordActivity_ .this.sendVerificationCode();
                }

            }
            );
        }
        if (confirmButton!= null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PasswordActivity_ .this.resetPassword();
                }

            }
            );
        }
        // initPage is called last, after every field is assigned and both handlers are attached.
        initPage();
    }

    @Override
    void onCodeSent(final boolean success) {
        // Posts the base method to the main thread with zero delay, so it can be called from a
        // background thread and still touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordActivity_.super.onCodeSent(success);
            }

        }
        , 0L);
    }

    @Override
    void handlePasswordChangeResponse(final BaseResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordActivity_.super.handlePasswordChangeResponse(response);
            }

        }
        , 0L);
    }

    @Override
    void requestPasswordChange(final String account, final String newPassword, final String code) {
        // Runs the base submission on BackgroundExecutor's worker. Any Throwable is passed to the
        // default uncaught-exception handler so that it is not silently dropped on that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PasswordActivity_.super.requestPasswordChange(account, newPassword, code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds an Intent aimed at PasswordActivity_; it defines no extra setters of its own.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder <PasswordActivity_.IntentBuilder_>
    {

        /**
         * Optional launchers that startForResult checks before it falls back to the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, PasswordActivity_.class);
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
    }

}
