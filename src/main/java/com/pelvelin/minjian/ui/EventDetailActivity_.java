/*
 * Wires an event's comment screen onto EventDetailActivity through the AndroidAnnotations API. A
 * UserSession, the API client, the dialog helper and the event id and listener key extras are set
 * before the parent onCreate. Setting the layout then binds the refresh layout, comment list and
 * input, hooks the send button to sendComment and calls init. loadComments, loadMoreComments and
 * postComment run the parent's code on background threads. Their callbacks showComments,
 * appendComments and onCommentPosted are reposted to the UI thread. The builder can start from a
 * Context or from a support Fragment.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseChatComment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventDetailActivity_
        extends EventDetailActivity
        implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
    /**
     * The listener key travels under DELEGATEID_EXTRA_ID, so the builder's delegateId and the
     * field listenerKey hold the same value.
     */
    public static final String EVENTID_EXTRA_ID = "eventExtraId";
    public static final String DELEGATEID_EXTRA_ID = "delegateExtraId";

    /**
     * Fired after every setContentView overload to deliver onViewChanged to this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current during init_ and the parent onCreate, then restores the
        // previous one so later objects do not register here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, so the list, refresh layout and input are null before it.
        setContentView(R.layout.activity_event_detail);
    }

    private void init_(Bundle savedInstanceState) {
        // A new UserSession is built from this activity before super.onCreate, so sessionManager
        // is ready for the parent onCreate and for init.
        sessionManager = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(this);
        // Runs before super.onCreate, so eventKey and listenerKey are set for the parent onCreate.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the views, re-attaches the send handler and runs init
        // again.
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

    public static EventDetailActivity_.EventDetailIntentBuilder_ intent(Context context) {
        return new EventDetailActivity_.EventDetailIntentBuilder_(context);
    }

    /**
     * With this overload the builder records the fragment, so startForResult starts through that
     * fragment rather than through its host activity.
     */
    public static EventDetailActivity_.EventDetailIntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new EventDetailActivity_.EventDetailIntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        listView = ((ListView) hasViews.internalFindViewById(R.id.comment_list));
        commentInput = ((EditText) hasViews.internalFindViewById(R.id.edit_message));
        {
            // The send button is only wired, not kept in a field; a layout without btn_send leaves
            // sending unreachable and raises no error.
            View sendButton = hasViews.internalFindViewById(R.id.btn_send);
            if (sendButton != null) {
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventDetailActivity_.this.sendComment();
                    }
                });
            }
        }

        // Runs after all views and the send handler are in place.
        init();
    }

    private void injectExtras_() {
        // Missing keys leave eventKey and listenerKey at their previous values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EVENTID_EXTRA_ID)) {
                // Read with getLong, so the sender must put a long; Bundle.getLong returns 0 for a
                // key holding another type, even though containsKey passed.
                eventKey = extras_.getLong(EVENTID_EXTRA_ID);
            }
            if (extras_.containsKey(DELEGATEID_EXTRA_ID)) {
                listenerKey = extras_.getLong(DELEGATEID_EXTRA_ID);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads both ids whenever a new intent is set; comments already shown are not reloaded
        // here.
        injectExtras_();
    }

    @Override
    void onCommentPosted(final BaseResponse response) {
        // Reposted to the UI thread with zero delay, so the background work in postComment can
        // report its response directly.
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        EventDetailActivity_.super.onCommentPosted(response);
                    }
                }, 0L);
    }

    @Override
    void appendComments(final ResponseChatComment response) {
        // appendComments and showComments are both reposted the same way, so background loaders
        // can call either one.
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        EventDetailActivity_.super.appendComments(response);
                    }
                }, 0L);
    }

    @Override
    void showComments(final ResponseChatComment response) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        EventDetailActivity_.super.showComments(response);
                    }
                }, 0L);
    }

    @Override
    void postComment(final String content) {
        // The text is captured as final, so the background task posts exactly the content given at
        // call time.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            EventDetailActivity_.super.postComment(content);
                        } catch (Throwable e) {
                            // Failures go to the default uncaught-exception handler, so
                            // onCommentPosted may not follow a failed post.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    void loadMoreComments() {
        // Runs the parent's paging load on a background thread with zero delay.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            EventDetailActivity_.super.loadMoreComments();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    void loadComments() {
        // Runs the parent's first load on a background thread with zero delay.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            EventDetailActivity_.super.loadComments();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    public static class EventDetailIntentBuilder_
            extends ActivityIntentBuilder<EventDetailActivity_.EventDetailIntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public EventDetailIntentBuilder_(Context context) {
            super(context, EventDetailActivity_.class);
        }

        public EventDetailIntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment must be attached to an activity, because getActivity supplies the
            // builder's context.
            super(fragment.getActivity(), EventDetailActivity_.class);
            supportFragment_ = fragment;
        }

        /**
         * Start order: a support fragment (set by the Fragment constructor), then a platform
         * fragment, then an Activity context through ActivityCompat; any other context can only
         * call startActivity, so the request code is not used.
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
        public EventDetailActivity_.EventDetailIntentBuilder_ eventId(long eventId) {
            return super.extra(EVENTID_EXTRA_ID, eventId);
        }

        /**
         * Fills listenerKey on the receiving side, since it shares DELEGATEID_EXTRA_ID.
         */
        public EventDetailActivity_.EventDetailIntentBuilder_ delegateId(long delegateId) {
            return super.extra(DELEGATEID_EXTRA_ID, delegateId);
        }

    }

}
