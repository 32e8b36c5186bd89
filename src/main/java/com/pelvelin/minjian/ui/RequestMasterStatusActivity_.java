/*
 * Wraps RequestStatusActivity. onCreate assigns app, uiHelper and the masterInfo extra before the
 * superclass onCreate, then sets the tobe_master_status layout, whose setContentView override
 * passes this activity to onViewChangedNotifier_. a(hasViews) binds the status and time text views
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

public final class RequestMasterStatusActivity_
    extends RequestStatusActivity
    implements org.a.a.c.a_2, org.a.a.c.b_2
{

    private final org.a.a.c.c onViewChangedNotifier_ = new org.a.a.c.c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view callbacks raised while the superclass initialises go to this activity's notifier
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(onViewChangedNotifier_);
        // Runs before super.onCreate so the superclass finds app, uiHelper and masterInfo already
        // set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier returned by the swap above, so onViewChangedNotifier_ is current
        // only during init_ and super.onCreate.
        org.a.a.c.c.a(previousNotifier);
        // Going through the overridden setContentView means the notifier is called after this
        // layout is inflated.
        setContentView(R.layout.tobe_master_status);
    }

    private void init_(Bundle savedInstanceState) {
        org.a.a.c.c.a((org.a.a.c.b_2) this);
        app = MyApplication_.getInstance();
        uiHelper = UiHelper.getInstance(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    public static RequestMasterStatusActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new RequestMasterStatusActivity_.IntentBuilder_(context);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        // Both views are looked up on hasViews, and a missing id leaves its field null. showStatus
        // runs only after both assignments, so it can use them.
        statusText = (TextView) hasViews.findViewById(R.id.tv_status);
        timeText = (TextView) hasViews.findViewById(R.id.create_time);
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
        extends org.a.a.a.a_2<RequestMasterStatusActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.a.l supportFragment;

        public IntentBuilder_(Context context) {
            super(context, RequestMasterStatusActivity_.class);
        }

        public RequestMasterStatusActivity_.IntentBuilder_ withMasterResponse(MasterResponse value) {
            return super.a("ExtraMasterResponse", value);
        }

        /**
         * Same order as the other builders: supportFragment, then fragment, then b as an Activity
         * with requestCode. Otherwise b.startActivity(c, a) is called without a request code.
         */
        @Override
        public org.a.a.a.d a(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.a(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        Activity activity = ((Activity) b);
                        android.support.v4.a.a_2.a(activity, c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new org.a.a.a.d(b);
        }

    }

}
