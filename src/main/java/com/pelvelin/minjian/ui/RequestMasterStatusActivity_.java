/*
 * Wraps RequestStatusActivity. onCreate assigns apiClient, dialogHelper and the masterInfo extra before the
 * superclass onCreate, then sets the tobe_master_status layout, whose setContentView override
 * passes this activity to onViewChangedNotifier_. onViewChanged(hasViews) binds the status and time text views
 * and then calls showStatus, and the menu_submit item calls openEditPage. IntentBuilder_ creates
 * the intent that starts this activity with a MasterResponse extra.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.MasterResponse;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

public final class RequestMasterStatusActivity_
    extends RequestStatusActivity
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
        // Runs before super.onCreate so the superclass finds apiClient, dialogHelper and masterInfo already
        // set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier returned by the swap above, so onViewChangedNotifier_ is current
        // only during init_ and super.onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Going through the overridden setContentView means the notifier is called after this
        // layout is inflated.
        setContentView(R.layout.tobe_master_status);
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

    public static RequestMasterStatusActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new RequestMasterStatusActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are looked up on hasViews, and a missing id leaves its field null. showStatus
        // runs only after both assignments, so it can use them.
        statusText = (TextView) hasViews.internalFindViewById(R.id.tv_status);
        timeText = (TextView) hasViews.internalFindViewById(R.id.create_time);
        showStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_;
        // Only menu_submit is handled here: openEditPage runs and true is returned. Every other
        // item goes to the superclass, whose result is returned unchanged.
        if (item.getItemId() == R.id.menu_submit) {
            openEditPage();
            result_ = true;
        } else {
            result_ = super.onOptionsItemSelected(item);
        }
        return result_;
    }

    /**
     * Leaves masterInfo as it was when there are no extras or no "ExtraMasterResponse" key. The
     * key must match the one withMasterResponse writes, and the value must be a MasterResponse for
     * the cast.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraMasterResponse")) {
                masterInfo = ((MasterResponse)extras_.getSerializable("ExtraMasterResponse"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from newIntent only. It does not rebind views or call showStatus again.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RequestMasterStatusActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, RequestMasterStatusActivity_.class);
        }

        public RequestMasterStatusActivity_.IntentBuilder_ withMasterResponse(MasterResponse value) {
            return super.extra("ExtraMasterResponse", value);
        }

        /**
         * Same order as the other builders: supportFragment, then fragment, then the context as an Activity
         * with requestCode. Otherwise context.startActivity(intent, lastOptions) is called without a request code.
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
