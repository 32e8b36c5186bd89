/*
 * Wraps SendMessageActivity. init_ creates a UserSession, assigns app and uiHelper and reads the
 * target user id from the "sendID" extra, all before the superclass onCreate. Setting the
 * activity_send_message layout binds the message field and calls setupViews, and the send menu
 * item calls sendMessage. sendText and handleSendResult route the superclass bodies through
 * org.a.a helpers as Runnables; sendText passes any Throwable to the default uncaught exception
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

public final class SendMessageActivity_
    extends SendMessageActivity
    implements org.a.a.c.a_2, org.a.a.c.b_2
{

    private final org.a.a.c.c onViewChangedNotifier_ = new org.a.a.c.c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view callbacks raised while the superclass initialises go to this activity's notifier
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(onViewChangedNotifier_);
        // Runs before super.onCreate, so userSession, app, uiHelper and targetUserId are set when
        // the superclass onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c.a(previousNotifier);
        setContentView(R.layout.activity_send_message);
    }

    private void init_(Bundle savedInstanceState) {
        // Each activity instance gets its own UserSession, created before anything else in init_.
        userSession = new UserSession(this);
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

    public static SendMessageActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new SendMessageActivity_.IntentBuilder_(context);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        // messageEdit is null if the layout has no content id. setupViews runs after the
        // assignment, so it can use the field.
        messageEdit = (EditText) hasViews.findViewById(R.id.content);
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
        // org.a.a.b_2.a with "" and 0L, so the superclass handleSendResult is not called on this
        // line.
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SendMessageActivity_.super.handleSendResult(response);
            }

        };
        org.a.a.b_2.a("", runnable, 0L);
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
        // An anonymous org.a.a.a_2.a_3 built with "", 0L and "" runs the Runnable from its a(),
        // and is passed to org.a.a.a_2.a.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0L, "") {


            @Override
            public void a() {
                runnable.run();
            }

        }
        );
    }

    public static class IntentBuilder_
        extends org.a.a.a.a_2<SendMessageActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.a.l supportFragment;

        public IntentBuilder_(Context context) {
            super(context, SendMessageActivity_.class);
        }

        /**
         * Writes an int under "sendID", the key and type that injectExtras_ reads with getInt.
         */
        public SendMessageActivity_.IntentBuilder_ withSendId(int value) {
            return super.a("sendID", value);
        }

        /**
         * Order: supportFragment, then fragment, then b as an Activity with requestCode. Otherwise
         * b.startActivity(c, a) is called and requestCode is not used.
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
