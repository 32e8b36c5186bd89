/*
 * Settings screen built on BaseSettingActivity. Before super.onCreate, init_ registers for view
 * changes and sets appServices and the dialog helper. Loading activity_setting then triggers
 * onViewChanged, which binds the cache-size and version views and attaches the back, help,
 * contact, clear-cache, version and logout click handlers. It calls init() once all of these are
 * in place. The logout work runs off the main thread, and its result comes back through
 * onLogoutResult for the view updates.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of BaseSettingActivity that binds the settings views and clicks, and moves onLogoutResult
 * and logout onto the right threads.
 */
public final class ActivitySetting_
    extends BaseSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Returns findViewById's result cast to whatever View type the caller assigns it to. The
     * result is null when the id is absent from the current layout.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in around init_ and super.onCreate makes the registration inside
        // init_ land on this instance's notifier. The old notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout here reaches onViewChanged through the overrides below, so all views
        // are bound before onCreate returns.
        setContentView(R.layout.activity_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appServices = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(this);
    }

    /**
     * Each overload notifies only after the base call has installed the views, so the lookups in
     * onViewChanged can find them.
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

    public static ActivitySetting_ .Builder intentBuilder(Context context) {
        return new ActivitySetting_ .Builder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // versionRow is kept as a plain View because it is only clicked. versionView and
        // newVersionBadge are cast to TextView.
        cacheSizeView = ((TextView) hasViews.internalFindViewById(R.id.clear_cache_size));
        versionRow = hasViews.internalFindViewById(R.id.version);
        versionView = ((TextView) hasViews.internalFindViewById(R.id.versionText));
        newVersionBadge = ((TextView) hasViews.internalFindViewById(R.id.update));
        View view_back = hasViews.internalFindViewById(R.id.btn_back);
        View view_help = hasViews.internalFindViewById(R.id.setting_help);
        View view_contact = hasViews.internalFindViewById(R.id.setting_contact);
        View view_clear_cache = hasViews.internalFindViewById(R.id.clear_cache);
        View view_logout = hasViews.internalFindViewById(R.id.login_out);
        // Every handler is guarded by a null check, so a layout without a given id loses that
        // action instead of crashing.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivitySetting_.this.closeScreen();
                }

            }
            );
        }
        if (view_help!= null) {
            view_help.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivitySetting_.this.openHelp();
                }

            }
            );
        }
        if (view_contact!= null) {
            view_contact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivitySetting_.this.openContact();
                }

            }
            );
        }
        if (view_clear_cache!= null) {
            view_clear_cache.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivitySetting_.this.clearCache();
                }

            }
            );
        }
        // The whole version row, not only its text, triggers checkUpdate.
        if (versionRow!= null) {
            versionRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivitySetting_.this.checkUpdate();
                }

            }
            );
        }
        if (view_logout!= null) {
            view_logout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivitySetting_.this.confirmLogout();
                }

            }
            );
        }
        // init() is called only after every binding and listener above exists.
        init();
    }

    /**
     * The base onLogoutResult always runs on the UI thread, posted with zero delay.
     */
    @Override
    void onLogoutResult(final BaseResponse result) {
        // result is captured as final and handed unchanged to the base method. A caller on a
        // background thread is not blocked while the post waits for the main thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivitySetting_.super.onLogoutResult(result);
            }

        }, 0);
    }

    @Override
    void logout() {
        // Runs the base logout on a background executor and returns at once. A Throwable is given
        // to the default uncaught exception handler with the worker thread rather than being lost.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivitySetting_.super.logout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class Builder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<ActivitySetting_ .Builder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public Builder(Context context) {
            super(context, ActivitySetting_ .class);
        }

        /**
         * The order is: support fragment first, then framework fragment, then an Activity context
         * through ActivityCompat. Only the support-fragment path omits lastOptions.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // With a non-Activity context no result can come back, so requestCode is
                        // unused here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
