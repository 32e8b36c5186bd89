/*
 * Extends CommentActivity to set notifier and orderId before super.onCreate, set the
 * comment layout, and bind the text input before calling init(). The menu adds a submit item that
 * calls submit(). sendComment wraps the superclass send in a task, so when the superclass calls
 * sendComment it reaches this wrapper. IntentBuilder's withOrderId writes the int extra that
 * readExtras reads into orderId.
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

import com.pelvelin.minjian.R;
import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentProductActivity_ extends CommentActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back to the same call after super.onCreate, so the
        // onViewChangedNotifier_ field is in place only for the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Before super.onCreate, so notifier and orderId are set when the superclass runs.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // After super.onCreate, through the override below, which hands the activity over once the
        // views exist.
        setContentView(R.layout.activity_comment_product);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.notifier = com.pelvelin.minjian.ui.MainThreadAlertDialogHelper.create(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After super.setContentView so the views exist; the other two overloads do the same.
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

    public static CommentProductActivity_.IntentBuilder newIntentBuilder(Context context) {
        return new CommentProductActivity_.IntentBuilder(context);
    }

    // Binds the views once the content view is set.
    @Override
    public void onViewChanged(HasViews hasViews) {
        // commentInput is null if the layout lacks R.id.content; init() runs right after either
        // way.
        commentInput = (EditText) hasViews.internalFindViewById(R.id.content);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.publish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the submit item is handled; other ids fall through to the superclass.
        if (item.getItemId() == R.id.menu_submit) {
            submit();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraOrderId")) {
                // getInt matches the int put by withOrderId; a long stored under this key would
                // read as 0.
                this.orderId = extras_.getInt("ExtraOrderId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces orderId only when it carries the key.
        readExtras();
    }

    // Runs in the background.
        @Override
    void sendComment(final String commentText) {
        // The text is captured as final at call time and passed unchanged to the superclass body
        // inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    CommentProductActivity_.super.sendComment(commentText);
                } catch (Throwable e) {
                    // Any Throwable from the send goes to the default uncaught handler with the
                    // current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder extends ActivityIntentBuilder<CommentProductActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, CommentProductActivity_.class);
        }

        public CommentProductActivity_.IntentBuilder withOrderId(int orderId) {
            // Writes the key readExtras reads, as an int to match its getInt.
            return super.extra("ExtraOrderId", orderId);
        }


        // Starts the activity for a result, through a fragment when one is set.
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // supportFragment wins over fragment, and both over context; the request code reaches the
            // start call only in those three branches, not in context.startActivity.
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
