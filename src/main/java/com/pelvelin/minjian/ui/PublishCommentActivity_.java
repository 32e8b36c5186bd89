/*
 * Wires SendCommentActivity up at runtime. onCreate injects a UserSession, the application
 * instance as apiProvider, the toaster, and the event and callback keys from the extras, all before
 * the superclass runs. Setting the layout fires the notifier, so onViewChanged binds the comment
 * EditText and calls setupViews. The publish menu item calls onSendClicked. sendComment runs its
 * superclass body on a background thread, and onCommentSent runs its superclass body on the UI
 * thread, so the send and its result are split across threads. The nested builder puts both ids
 * into the Intent.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PublishCommentActivity_
    extends SendCommentActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Registered by injectDependencies and fired by every setContentView overload, so
     * onViewChanged follows inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current while injecting, so the listener registration lands on it.
        // The previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers onViewChanged, so setupViews sees
        // commentInput already bound.
        setContentView(R.layout.activity_comment_publish);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // sessionProvider and apiProvider are assigned here, before super.onCreate, so the
        // superclass can use them from its first line.
        sessionProvider = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiProvider = MyApplication_.getInstance();
        toaster = MainThreadAlertDialogHelper.create(this);
        loadExtras();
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

    public static PublishCommentActivity_.PublishCommentIntentBuilder_ intent(Context context) {
        return new PublishCommentActivity_.PublishCommentIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks R.id.content, commentInput stays null.
        commentInput = ((EditText) hasViews.internalFindViewById(R.id.content));
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.publishcomment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_publish_comment is handled here, by calling onSendClicked and returning true.
        // Other items go to the superclass.
        if (item.getItemId() == R.id.menu_publish_comment) {
            onSendClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each key is checked on its own. A missing key leaves eventKey or callbackKey at its current
     * value, so a caller may supply only one of them.
     */
    private void loadExtras() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey("eventExtraId")) {
                eventKey = args_.getLong("eventExtraId");
            }
            if (args_.containsKey("delegateExtraId")) {
                callbackKey = args_.getLong("delegateExtraId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent updates only the ids it actually carries.
        loadExtras();
    }

    @Override
    void onCommentSent(final BaseResponse result) {
        // With zero delay the superclass body runs on the main thread, so a background sendComment
        // can report its result through this method directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublishCommentActivity_.super.onCommentSent(result);
            }

        }
        , 0L);
    }

    @Override
    void sendComment(final String content) {
        // content is captured as final. The network work in the superclass runs off the main
        // thread, and this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PublishCommentActivity_.super.sendComment(content);
                } catch (Throwable e) {
                    // Failures are handed to the default uncaught-exception handler instead of
                    // being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class PublishCommentIntentBuilder_
        extends ActivityIntentBuilder<PublishCommentActivity_.PublishCommentIntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment_;
        private android.app.Fragment fragment_;

        public PublishCommentIntentBuilder_(Context context) {
            super(context, PublishCommentActivity_.class);
        }

        public PublishCommentActivity_.PublishCommentIntentBuilder_ withEventId(long eventKey) {
            // Stored under eventExtraId, which loadExtras reads back into eventKey.
            return super.extra("eventExtraId", eventKey);
        }

        public PublishCommentActivity_.PublishCommentIntentBuilder_ withDelegateId(long callbackKey) {
            // Stored under delegateExtraId, which this activity reads into callbackKey.
            return super.extra("delegateExtraId", callbackKey);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // The launcher is the first available in this order: support fragment, framework
            // fragment, Activity context, then a plain context. A plain context ignores
            // requestCode.
            if (supportFragment_!= null) {
                supportFragment_ .startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_ .startActivityForResult(intent, requestCode, lastOptions);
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
