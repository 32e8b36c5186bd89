/*
 * Binds the message-compose screen on top of MessageSendActivity. init_ creates the session, takes
 * the application instance as api, gets the dialog helper and reads the extras before the base
 * onCreate runs. The private_letter_activity layout is set afterwards, and onViewChanged binds
 * messageInput and calls initViews. A send entry in the options menu triggers sendMessage, and
 * postMessage runs on a background executor.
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

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivateLetterActivity_
    extends MessageSendActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * This activity's notifier. Registration in init_ goes to it, and the setContentView overrides
     * fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the base class is created, then restore the previous one
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Has to run while onViewChangedNotifier_ is current, so this activity is registered on
        // its own notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so messageInput is bound and initViews called
        // only after the base onCreate.
        setContentView(R.layout.private_letter_activity);
    }

    private void init_(Bundle savedInstanceState) {
        userSession = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = MyApplication_.getInstance();
        dialog = MainThreadAlertDialogHelper.create(this);
        // The extras are read before super.onCreate, so referenceId, targetName and userId are
        // already set when the base class starts.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the base call installs the views, which is what lets
        // onViewChanged find content; the other overloads do the same.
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

    public static PrivateLetterActivity_ .IntentBuilder_ intent(Context context) {
        return new PrivateLetterActivity_ .IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the content field is bound; if the layout has no such id, messageInput is null.
        messageInput = ((EditText) hasViews.internalFindViewById(R.id.content));
        initViews();
    }

    @SuppressWarnings({
        "ResourceType"
    })
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send menu is inflated before the base call, so any items the base class adds appear
        // alongside menu_send.
        getMenuInflater().inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_;
        // menu_send is handled here and reported as consumed with true; any other item is passed
        // to the base class, which decides the result.
        switch (item.getItemId()) {
            case R.id.menu_send:
                result_ = true;
                sendMessage();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    /**
     * Copies memberId into referenceId, memberName into targetName and the int under type into
     * userId, and only for keys present; missing keys leave fields as they were.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("memberId")) {
                referenceId = extras_.getInt("memberId");
            }
            if (extras_.containsKey("memberName")) {
                targetName = extras_.getString("memberName");
            }
            if (extras_.containsKey("type")) {
                userId = extras_.getInt("type");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced; keys missing from the new Intent
        // keep their old values.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    void postMessage(final String message) {
        // Sends the text on BackgroundExecutor's worker; a Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PrivateLetterActivity_.super.postMessage(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder <PrivateLetterActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, PrivateLetterActivity_.class);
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

        public PrivateLetterActivity_.IntentBuilder_ memberId(int memberId) {
            // Stored as an int under memberId, which loadExtras reads into referenceId. The
            // builder has no setters for memberName or type.
            return super.extra("memberId", memberId);
        }

    }

}
