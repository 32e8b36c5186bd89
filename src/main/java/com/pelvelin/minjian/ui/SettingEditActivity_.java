/*
 * Wraps TextInputActivity as a one-field edit screen. init_ assigns apiClient and dialogHelper and copies
 * the optional title and starting text from the intent, all before the superclass onCreate.
 * Setting the setting_edit_activity layout then binds counterView and inputEdit and calls
 * setupViews, which therefore sees title and initialText already filled. The save menu item calls
 * saveInput. IntentBuilder_ writes the two extras under the keys injectExtras_ reads.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingEditActivity_
    extends TextInputActivity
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
        // view callbacks raised while the superclass initialises go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so title and initialText are read from the intent before the
        // superclass or setupViews can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate. Through the override below, the notifier gets this activity
        // once setting_edit_activity is inflated.
        setContentView(R.layout.setting_edit_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = MyApplication_.getInstance();
        dialogHelper = MainThreadAlertDialogHelper.create(this);
        injectExtras_();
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

    public static SettingEditActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new SettingEditActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // counterView is bound to the view with id title, and inputEdit to et_setting; either
        // field is null if its id is missing. setupViews runs after both.
        counterView = (TextView) hasViews.internalFindViewById(R.id.title);
        inputEdit = (EditText) hasViews.internalFindViewById(R.id.et_setting);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu is inflated into the Menu passed in. The superclass result is returned and
        // decides, by Android's rules, whether the menu shows.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_;
        // Only menu_save is consumed here, by calling saveInput and returning true. All other
        // items go to the superclass.
        if (item.getItemId() == R.id.menu_save) {
            saveInput();
            result_ = true;
        } else {
            result_ = super.onOptionsItemSelected(item);
        }
        return result_;
    }

    /**
     * The two keys are checked separately, so an intent may carry only one; the other field keeps
     * its earlier value. getString returns null when a key maps to null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraTitle")) {
                title = extras_.getString("ExtraTitle");
            }
            if (extras_.containsKey("ExtraValue")) {
                initialText = extras_.getString("ExtraValue");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads both extras from newIntent. setupViews is not called again, so inputEdit is not
        // refreshed here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingEditActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, SettingEditActivity_.class);
        }

        /**
         * Stores the value under "ExtraTitle", which injectExtras_ copies into title.
         */
        public SettingEditActivity_.IntentBuilder_ withTitle(String value) {
            return super.extra("ExtraTitle", value);
        }

        /**
         * Stores the value under "ExtraValue", which injectExtras_ copies into initialText.
         */
        public SettingEditActivity_.IntentBuilder_ withValue(String value) {
            return super.extra("ExtraValue", value);
        }

        /**
         * Same start order as the other builders: supportFragment, then fragment, then context as
         * an Activity with requestCode. Otherwise context.startActivity(intent, lastOptions) is
         * called without one.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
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
