/*
 * Extends EventCommentActivity to set its fields, bind its views and menu, and route its comment
 * list work through tasks. onCreate sets app, dialogs, eventKey and listenerKey before
 * super.onCreate. It then sets the comment layout, whose views onViewChanged binds before calling
 * init(). Loading, refreshing and deleting are wrapped as background tasks and their result
 * handlers as Runnables, so superclass calls to these methods reach the wrappers. Every argument,
 * including the list index, is captured as it is at call time.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseChatComment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatCommentActivity_ extends EventCommentActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value the static call returns is passed back to it after super.onCreate, so the
        // superclass onCreate runs with the onViewChangedNotifier_ field in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Before super.onCreate, so the superclass sees the fields already set.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // After super.onCreate, through the override below, so the views are handed over only once
        // the superclass has finished.
        setContentView(R.layout.activity_event_comment);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = MyApplication_.getInstance();
        this.dialogs = com.pelvelin.minjian.ui.MainThreadAlertDialogHelper.create(this);
        // Reads extras after app and dialogs are set; either key may be absent, leaving its field
        // unchanged.
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After super.setContentView so the views exist when the activity is handed to the
        // onViewChangedNotifier_.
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

    // Binds the views once the content view is set.
    @Override
    public void onViewChanged(HasViews hasViews) {
        // refreshLayout and listView are null if the layout lacks these ids; only the back button
        // is null-checked here.
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        listView = (ListView) hasViews.internalFindViewById(R.id.comment_list);
        View view = hasViews.internalFindViewById(R.id.btn_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatCommentActivity_.this.close();
                }
            });
        }
        // Last, so init() runs with the views and the back listener in place.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated before calling super, so the publish item is in the menu; the superclass's
        // return value decides whether the menu shows.
        getMenuInflater().inflate(R.menu.publishcomment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the publish item is handled here; any other id falls through to the superclass.
        if (item.getItemId() == R.id.menu_publish_comment) {
            openPublish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void readExtras() {
        // Null when the intent has no extras.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("eventExtraId")) {
                // getLong: a value put under this key as another type reads as 0.
                this.eventKey = extras_.getLong("eventExtraId");
            }
            if (extras_.containsKey("delegateExtraId")) {
                this.listenerKey = extras_.getLong("delegateExtraId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads so a new intent's keys replace eventKey and listenerKey.
        readExtras();
    }

    // Runs on the UI thread.
        @Override
    void onMoreLoaded(final ResponseChatComment response) {
        // The Runnable calls the superclass body with a delay of 0L; the response is final so the
        // anonymous class can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatCommentActivity_.super.onMoreLoaded(response);
            }
        }, 0L);
    }

        @Override
    void onRefreshed(final ResponseChatComment response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatCommentActivity_.super.onRefreshed(response);
            }
        }, 0L);
    }

        @Override
    void confirmDelete(final int commentId, final int index) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // commentId and index are captured when the call is made, not read again when the
                // Runnable runs.
                ChatCommentActivity_.super.confirmDelete(commentId, index);
            }
        }, 0L);
    }

        @Override
    void onDeleteResult(final BaseResponse response, final int index) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatCommentActivity_.super.onDeleteResult(response, index);
            }
        }, 0L);
    }

    // Runs in the background.
        @Override
    void loadMore() {
        // Only builds the task around the superclass body and hands it to the static call with
        // empty strings and 0L.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    ChatCommentActivity_.super.loadMore();
                } catch (Throwable e) {
                    // Catches Throwable so a failure in the body reaches the default uncaught
                    // handler rather than ending unseen inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

        @Override
    void refresh() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    // Same catch-and-forward as loadMore: a thrown error is reported with the
                    // thread running the task.
                    ChatCommentActivity_.super.refresh();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

        @Override
    void deleteComment(final int commentId, final int index) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    // commentId and index pass unchanged to the superclass body, which does the
                    // delete.
                    ChatCommentActivity_.super.deleteComment(commentId, index);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
