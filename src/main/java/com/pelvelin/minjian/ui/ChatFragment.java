/*
 * Adds view binding and threading to EventListFragment, using the AndroidAnnotations executors:
 * page fetches run as background tasks and response handlers run on the UI thread. The base class
 * calls these methods on itself, so each step crosses threads. loadFirstPage fetches in the
 * background, and its handleEventResponse is posted to the UI thread. That calls loadEvents and so
 * requestPage back in the background, whose applyEvents is posted to the UI thread again. Views
 * are bound when onViewCreated fires, and initViews, which may start the first load, runs only
 * after that binding.
 */
package com.pelvelin.minjian.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.ResponseEvent;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatFragment extends EventListFragment implements HasViews, OnViewChangedListener {

    /**
     * Lets the notifier look views up through findViewById, which searches only the content view
     * held by this fragment.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier while init runs makes registerOnViewChangedListener
        // attach to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView(), when no content view is held.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes precedence; fragment_chat is inflated only when
        // that returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_chat, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Clearing contentView lets a posted applyEvents task see that the view is gone and skip
        // its work; the bound view fields are dropped with it.
        super.onDestroyView();
        contentView = null;
        refreshLayout = null;
        listView = null;
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MyApplication_.getInstance();
        // Runs within onCreate, when the fragment is already attached, so getActivity() returns
        // the host activity.
        notifier = MainThreadAlertDialogHelper.create(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then calls initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        listView = (SwipeListView) hasViews.internalFindViewById(R.id.chat_list);
        // Must come after the two lookups, since initViews sets the adapter and listeners on these
        // fields.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.menu_publish) {
            openPublish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    void handleEventResponse(ResponseEvent response) {
        // Posted with no delay; super.handleEventResponse then calls loadEvents, which reaches a
        // background task again through requestPage.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatFragment.super.handleEventResponse(response);
            }
        }, 0L);
    }

    @Override
    void applyEvents(ResponseEvent response, boolean fromBegin) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // An answer that arrives after the view is gone has nothing to show it in.
                if (contentView != null) {
                    ChatFragment.super.applyEvents(response, fromBegin);
                }
            }
        }, 0L);
    }

    @Override
    void loadFirstPage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment.super.loadFirstPage();
                } catch (Throwable e) {
                    // Any Throwable from the fetch is handed to the default uncaught exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestPage(boolean fromBegin) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The offset calculation and fetch run off the UI thread; the resulting
                    // applyEvents call is posted back to it.
                    ChatFragment.super.requestPage(fromBegin);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
