/*
 * Wires a screen for forwarding an event with a message onto EventForwardActivity through the
 * AndroidAnnotations API. A UserSession, the API client, the dialog helper and the event id and
 * listener key extras are set before the parent onCreate. Setting the layout binds the event
 * content view, images view and message input, hooks the back button to onCancel and calls init.
 * The forward menu item calls onSend. The parent's forward runs on a background thread, and
 * onForwardResult is reposted to the UI thread.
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
import android.widget.EditText;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.ui.view.EventImagesView;
import com.pelvelin.minjian.ui.view.EventItemView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventForwardActivity_
        extends EventForwardActivity
        implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * The listener key travels under DELEGATEID_EXTRA_ID; the builder's delegateId writes it and
     * injectExtras_ reads it into listenerKey.
     */
    public static final String EVENTID_EXTRA_ID = "eventExtraId";
    public static final String DELEGATEID_EXTRA_ID = "delegateExtraId";

    /**
     * Fired after every setContentView overload to deliver onViewChanged to this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current only while init_ and the parent onCreate run, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers the view binding; contentView, imagesView and messageInput are null before this
        // call.
        setContentView(R.layout.activity_forward_event);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.onCreate, so sessionManager is usable in the parent onCreate and in
        // init.
        sessionManager = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(this);
        // Runs before super.onCreate, so eventKey and listenerKey are already set there.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds the views, re-attaches the back handler and runs init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EventForwardActivity_.EventForwardIntentBuilder_ intent(Context context) {
        return new EventForwardActivity_.EventForwardIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts to the custom view classes throw ClassCastException if the layout holds another
        // type under these ids, and give null if an id is absent.
        contentView = ((EventItemView) hasViews.internalFindViewById(R.id.event_content));
        imagesView = ((EventImagesView) hasViews.internalFindViewById(R.id.event_images));
        messageInput = ((EditText) hasViews.internalFindViewById(R.id.editContent));
        {
            // The back button is only wired, not stored; without btn_back in the layout, onCancel
            // is reachable only by other means.
            View cancelButton = hasViews.internalFindViewById(R.id.btn_back);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventForwardActivity_.this.onCancel();
                    }
                });
            }
        }

        // Runs after the views and the back handler are bound.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The forward item is added before the parent call, and the parent's return value decides
        // whether the menu shows.
        getMenuInflater().inflate(R.menu.forward, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only menu_forward is handled here; returning true ends dispatch, and other items go
            // to the parent.
            case R.id.menu_forward:
                onSend();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Missing keys leave eventKey and listenerKey unchanged.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EVENTID_EXTRA_ID)) {
                eventKey = extras_.getLong(EVENTID_EXTRA_ID);
            }
            if (extras_.containsKey(DELEGATEID_EXTRA_ID)) {
                // Read with getLong, so a key put as another type yields 0 here even though
                // containsKey passed.
                listenerKey = extras_.getLong(DELEGATEID_EXTRA_ID);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads both ids whenever a new intent is set; the bound views are not refreshed.
        injectExtras_();
    }

    @Override
    void onForwardResult(final BaseResponse response) {
        // Reposted to the UI thread with zero delay, so the background forward can report its
        // response directly.
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        EventForwardActivity_.super.onForwardResult(response);
                    }
                }, 0L);
    }

    @Override
    void forward(final String content) {
        // The message is captured as final, so the background task sends exactly the text given at
        // call time.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            EventForwardActivity_.super.forward(content);
                        } catch (Throwable e) {
                            // Failures go to the default uncaught-exception handler, so
                            // onForwardResult may not follow a failed forward.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    public static class EventForwardIntentBuilder_
            extends ActivityIntentBuilder<EventForwardActivity_.EventForwardIntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public EventForwardIntentBuilder_(Context context) {
            super(context, EventForwardActivity_.class);
        }

        /**
         * Start order: a support fragment first, then a platform fragment, then an Activity
         * context through ActivityCompat; a plain context can only call startActivity, so the
         * request code is not used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);;
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored as a long, matching the getLong read in injectExtras_.
         */
        public EventForwardActivity_.EventForwardIntentBuilder_ eventId(long eventId) {
            return super.extra(EVENTID_EXTRA_ID, eventId);
        }

        /**
         * Sets the value the receiving activity reads into listenerKey.
         */
        public EventForwardActivity_.EventForwardIntentBuilder_ delegateId(long delegateId) {
            return super.extra(DELEGATEID_EXTRA_ID, delegateId);
        }

    }

}
