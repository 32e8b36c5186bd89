/*
 * Wires LabelSelectActivity the way AndroidAnnotations would: the API client and the dialog helper
 * are set before the parent onCreate, the layout is set, and onViewChanged binds the label grid and
 * calls setupViews. requestLabels runs on a background thread and onLabelsLoaded on the UI thread.
 * The picked names come back as the "labels" String ArrayList.
 */
package com.pelvelin.minjian.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.LabelResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LabelSelectActivity_ extends LabelSelectActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate and calls them whenever a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type only fails, with ClassCastException,
        // where the caller assigns it.
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the static register call below adds this activity to it;
        // the previous one is put back after the parent onCreate so other screens' registrations
        // do not mix with this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiManager = MyApplication_.getInstance();
        toaster = MainThreadAlertDialogHelper.create(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Restoring the static notifier first does not stop onViewChanged, because setContentView
        // notifies the instance field.
        setContentView(R.layout.activity_label_select);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so replacing the content later rebinds labelGrid and runs
        // setupViews again.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        labelGrid = ((GridView) hasViews.internalFindViewById(R.id.label_grid));
        setupViews();
    }

    @Override
    void onLabelsLoaded(final LabelResponse result) {
        // The parent's handler runs on the main thread with the same response, so it can touch the
        // grid even though the request finished on a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LabelSelectActivity_.super.onLabelsLoaded(result);
            }
        }, 0L);
    }

    @Override
    void requestLabels() {
        // With an empty id and serial the task is not cancellable by id and is not ordered behind
        // other background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LabelSelectActivity_.super.requestLabels();
                } catch (Throwable e) {
                    // A failure in the request goes to the default uncaught exception handler
                    // instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
