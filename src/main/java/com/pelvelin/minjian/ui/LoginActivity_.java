/*
 * Binds the login screen on top of LoginActivity and moves its calls onto the right threads.
 * onCreate registers this activity for view-change callbacks and gets the dialog helper before the
 * base onCreate runs, then sets the activity_login layout. Setting the layout fires onViewChanged,
 * which fills the input fields, attaches the click handlers and finally calls initView. The two
 * login calls run on a background executor; their outcomes are re-posted to the main thread.
 * intent() returns a builder for starting this screen.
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
import com.pelvelin.minjian.message.response.LoginResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * One notifier per activity instance; onCreate makes it current only while the parent onCreate
     * runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The listener registration and the dialog helper must exist before the parent onCreate,
        // which may already use toaster.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means onViewChanged, and with it initView, runs only after the
        // parent onCreate has finished.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        toaster = MainThreadAlertDialogHelper.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so swapping the content view later rebinds the
        // fields and runs initView again.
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
     * The builder's start() goes through startForResult below with no request code of the caller's
     * own.
     */
    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The three input views are assigned without a null check, while each clickable view below
        // is checked, so a layout lacking one of them just gets no handler for it.
        accountInput = ((EditText) hasViews.internalFindViewById(R.id.editAccount));
        passwordInput = ((EditText) hasViews.internalFindViewById(R.id.editPassword));
        infoView = ((TextView) hasViews.internalFindViewById(R.id.login_info));
        View view_btnLogin = hasViews.internalFindViewById(R.id.btnLogin);
        View view_register = hasViews.internalFindViewById(R.id.register);
        View view_forget_password = hasViews.internalFindViewById(R.id.forget_password);
        View view_login_weibo = hasViews.internalFindViewById(R.id.login_weibo);
        View view_login_wechat = hasViews.internalFindViewById(R.id.login_wechat);
        if (view_btnLogin != null) {
            view_btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap calls the parent's submitLogin directly on the main thread; only
                    // loginWithPassword and loginWithPlatform are moved to the background.
                    LoginActivity_.this.submitLogin();
                }
            });
        }
        if (view_register != null) {
            view_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.openRegister();
                }
            });
        }
        if (view_forget_password != null) {
            view_forget_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.openPasswordRecovery();
                }
            });
        }
        if (view_login_weibo != null) {
            view_login_weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.loginWithSinaWeibo();
                }
            });
        }
        if (view_login_wechat != null) {
            view_login_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.loginWithWechat();
                }
            });
        }
        // initView runs last, after every field and click handler is in place, so it can rely on
        // all of them.
        initView();
    }

    @Override
    void onLoginSuccess(final LoginResponse response, final int type) {
        // Called from the background login tasks; the same response and login type reach the
        // parent's handler on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.onLoginSuccess(response, type);
            }
        }, 0L);
    }

    @Override
    void showError(final String msg) {
        // Error text produced on a background thread is shown by the parent on the main thread,
        // where views may be touched.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showError(msg);
            }
        }, 0L);
    }

    @Override
    void loginWithPassword(final String userName, final String password) {
        // The network login runs off the main thread; when the parent reports through
        // onLoginSuccess or showError, the overrides above carry the report back to the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loginWithPassword(userName, password);
                } catch (Throwable e) {
                    // A failure in the login call goes to the default uncaught exception handler
                    // instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loginWithPlatform(final int type) {
        // Same threading as the password login; type is passed through unchanged, so
        // onLoginSuccess can tell which platform was used.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loginWithPlatform(type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: a support fragment first, then a framework fragment, then an Activity
            // context through ActivityCompat so the result returns to that activity; any other
            // context, such as the application, only starts the screen and no result can come
            // back.
            if (supportFragment != null) {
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
            // The returned starter lets the caller add an enter and exit animation after the
            // launch.
            return new PostActivityStarter(context);
        }
    }

}
