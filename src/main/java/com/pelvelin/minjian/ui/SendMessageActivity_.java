/*
 * Wraps SendMessageActivity. init_ creates a UserSession, assigns app and uiHelper and reads the
 * target user id from the "sendID" extra, all before the superclass onCreate. Setting the
 * activity_send_message layout binds the message field and calls setupViews, and the send menu
 * item calls sendMessage. sendText and handleSendResult route the superclass bodies through
 * AndroidAnnotations executors as Runnables; sendText passes any Throwable to the default uncaught exception
 * handler. IntentBuilder_ stores the target id under the same "sendID" key.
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
import com.pelvelin.minjian.message.response.BaseResponse;

import android.support.v4.app.ActivityCompat;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendMessageActivity_
    extends SendMessageActivity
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
        // Runs before super.onCreate, so userSession, app, uiHelper and targetUserId are set when
        // the superclass onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_send_message);
    }

    private void init_(Bundle savedInstanceState) {
        // Each activity instance gets its own UserSession, created before anything else in init_.
        userSession = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MyApplication_.getInstance();
        uiHelper = MainThreadAlertDialogHelper.create(this);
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

    public static SendMessageActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new SendMessageActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // messageEdit is null if the layout has no content id. setupViews runs after the
        // assignment, so it can use the field.
        messageEdit = (EditText) hasViews.internalFindViewById(R.id.content);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the send menu into the same Menu the superclass receives. The superclass's
        // boolean is returned, and by Android's rules it decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_;
        // menu_send is consumed here: sendMessage runs and true is returned. Any other item is
        // left to the superclass.
        if (item.getItemId() == R.id.menu_send) {
            sendMessage();
            result_ = true;
        } else {
            result_ = super.onOptionsItemSelected(item);
        }
        return result_;
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Read with getInt, so the value must have been stored as an int, as withSendId does;
            // a value of another type yields 0. Without the key, targetUserId keeps its earlier
            // value.
            if (extras_.containsKey("sendID")) {
                targetUserId = extras_.getInt("sendID");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // After super.setIntent, getIntent returns newIntent, so targetUserId follows the new
        // intent. setupViews is not run again.
        injectExtras_();
    }

    @Override
    void handleSendResult(final BaseResponse response) {
        // The result is passed on through a captured final parameter. The Runnable goes to
        // UiThreadExecutor.runTask with "" and 0L, so the superclass handleSendResult is not called on this
        // line.
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SendMessageActivity_.super.handleSendResult(response);
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void sendText(final String text) {
        Runnable runnable = new Runnable() {


            // Any Throwable from the superclass sendText is caught and handed, with the current
            // thread, to the default uncaught exception handler instead of escaping run.
            public void run() {
                try {
                    SendMessageActivity_.super.sendText(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
            

        };
        // An anonymous BackgroundExecutor.Task built with "", 0L and "" runs the Runnable from its
        // execute(), and is passed to BackgroundExecutor.execute.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                runnable.run();
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SendMessageActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, SendMessageActivity_.class);
        }

        /**
         * Writes an int under "sendID", the key and type that injectExtras_ reads with getInt.
         */
        public SendMessageActivity_.IntentBuilder_ withSendId(int value) {
            return super.extra("sendID", value);
        }

        /**
         * Order: supportFragment, then fragment, then context as an Activity with requestCode. Otherwise
         * context.startActivity(intent, lastOptions) is called and requestCode is not used.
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
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
