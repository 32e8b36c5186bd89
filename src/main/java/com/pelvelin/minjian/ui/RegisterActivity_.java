/*
 * Binds the registration screen to its parent activity. onCreate inflates activity_register, and
 * the view-change callback looks up the phone, password, confirmation, code and agreement views.
 * It attaches click handlers for back, agreement text, send-code and confirm, then calls
 * registerSmsSdk. Registration runs on a background thread through doRegister. Its success, error
 * and verification-code results are passed to the main thread before the parent's handlers see
 * them. A nested builder launches the screen, optionally for a result.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.RegisterResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_
    extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Switches the current notifier to this activity's, so the listener registration in
        // initialize reaches onViewChangedNotifier_. The old notifier is restored right after the
        // parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only from here on; the parent's onCreate runs before any view field is
        // set.
        setContentView(R.layout.activity_register);
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before the parent's onCreate so that code can already use dialogHelper.
        this.dialogHelper = MainThreadAlertDialogHelper.create(this);
    }

    /**
     * Every content replacement is followed by a notification, which reruns onViewChanged against
     * the new views.
     */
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

    /**
     * Returns a builder aimed at RegisterActivity_, so the screen starts with this subclass's
     * binding and thread hand-offs in place.
     */
    public static RegisterActivity_.RegisterIntentBuilder newIntentBuilder(Context context) {
        return new RegisterActivity_.RegisterIntentBuilder(context);
    }

    /**
     * Lookups return null when the active layout lacks an id, and every listener is attached
     * behind a null check so a partial layout doesn't crash binding. The back, agreement and
     * confirm views are only wired, not kept as fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        phoneInput = (EditText) hasViews.internalFindViewById(R.id.editAccount);
        passwordInput = (EditText) hasViews.internalFindViewById(R.id.editPassword);
        confirmPasswordInput = (EditText) hasViews.internalFindViewById(R.id.editConfirmPassword);
        codeInput = (EditText) hasViews.internalFindViewById(R.id.editVerificationCode);
        sendCodeButton = (TextView) hasViews.internalFindViewById(R.id.btnSendVerificationCode);
        agreementCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.check_agreement);
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);

        View view_agreement = hasViews.internalFindViewById(R.id.agreement);
        View view_btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        if (view_btn_back != null) {
            view_btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.cancelRegister();
                }
            });
        }

        if (view_agreement != null) {
            view_agreement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.openProtocol();
                }
            });
        }

        // sendCodeButton is kept as a field as well as wired, unlike the back and confirm views,
        // so the parent can reach it later.
        if (sendCodeButton != null) {
            sendCodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.requestVerifyCode();
                }
            });
        }

        if (view_btnConfirm != null) {
            view_btnConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.register();
                }
            });
        }

        // registerSmsSdk runs last, once every view field is bound, so its callbacks can rely on
        // them.
        registerSmsSdk();
    }

    public static class RegisterIntentBuilder
        extends ActivityIntentBuilder<RegisterActivity_.RegisterIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public RegisterIntentBuilder(Context context) {
            super(context, RegisterActivity_.class);
        }

        // Starts through the support fragment, the fragment, the activity or the plain context, whichever is set first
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
                        // With a non-activity context the screen starts without a result, and
                        // requestCode goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    /**
     * Posts the success to the main thread with the phone and password exactly as passed. super
     * targets the parent's body, so this override is not re-entered.
     */
    void onRegisterSuccess(final RegisterResponse response, final String phone, final String password) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                RegisterActivity_.super.onRegisterSuccess(response, phone, password);
            }
        }, 0);
    }

    /**
     * The error message reaches the parent on the main thread, whatever thread reported it.
     */
    void onRegisterError(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                RegisterActivity_.super.onRegisterError(msg);
            }
        }, 0);
    }

    /**
     * The verification-code outcome is handed to the main thread as a plain boolean.
     */
    void onVerifyCodeResult(final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                RegisterActivity_.super.onVerifyCodeResult(success);
            }
        }, 0);
    }

    /**
     * Returns immediately while the parent's doRegister runs on a background thread. Any Throwable
     * it throws is forwarded to the default uncaught-exception handler rather than vanishing in
     * the executor.
     */
    void doRegister(final String phone, final String password, final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    RegisterActivity_.super.doRegister(phone, password, code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
