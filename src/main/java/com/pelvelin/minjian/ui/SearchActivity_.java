/*
 * Wraps LabelSearchActivity. init_ creates a UserSession and assigns apiClient and dialogHelper before the
 * superclass onCreate. The activity_search layout is then set, and onViewChanged(hasViews) binds the search
 * field and label grid, hooks the back and search buttons to closePage and search, and calls
 * setupGrid. onLabelsLoaded and loadLabels pass the superclass bodies as Runnables to the AA
 * executors instead of calling them directly; in loadLabels any Throwable goes to the default
 * uncaught exception handler. No extras are read, and IntentBuilder_ adds none.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.LabelResponse;

public final class SearchActivity_
    extends LabelSearchActivity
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
        // init_ first, so userSession, apiClient and dialogHelper exist when the superclass
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate. The override below passes this activity to
        // onViewChangedNotifier_ once activity_search is inflated.
        setContentView(R.layout.activity_search);
    }

    private void init_(Bundle savedInstanceState) {
        // A new UserSession is made for each activity instance, built from this activity.
        userSession = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = MyApplication_.getInstance();
        dialogHelper = MainThreadAlertDialogHelper.create(this);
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

    public static SearchActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new SearchActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        searchEdit = (EditText) hasViews.internalFindViewById(R.id.et_search);
        labelGrid = (GridView) hasViews.internalFindViewById(R.id.labels);
        // The back and search buttons are needed only for their clicks, so they stay local. Either
        // may be absent from the layout, and the null checks then skip its listener.
        View view_btnBack = hasViews.internalFindViewById(R.id.btn_back);
        View view_btnSearch = hasViews.internalFindViewById(R.id.search);
        if (view_btnBack!= null) {
            view_btnBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    closePage();
                }

            }
            );
        }
        if (view_btnSearch!= null) {
            view_btnSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    search();
                }

            }
            );
        }
        // setupGrid runs after searchEdit and labelGrid are assigned. If the labels id is missing,
        // labelGrid is null at that point.
        setupGrid();
    }

    @Override
    void onLabelsLoaded(final LabelResponse response) {
        // The response is a final parameter so the Runnable can pass it on to the superclass
        // onLabelsLoaded. The Runnable is handed with "" and 0L to UiThreadExecutor.runTask, so the
        // superclass is not called on this line.
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SearchActivity_.super.onLabelsLoaded(response);
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void loadLabels() {
        Runnable runnable = new Runnable() {


            // Any Throwable from the superclass loadLabels is caught and given, with the current
            // thread, to the default uncaught exception handler rather than escaping run.
            public void run() {
                try {
                    SearchActivity_.super.loadLabels();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
            

        };
        // Wraps the Runnable in an anonymous BackgroundExecutor.Task built with "", 0L and "", whose
        // execute() runs it, and passes that object to BackgroundExecutor.execute.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                runnable.run();
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        /**
         * Picks supportFragment, then fragment, then context as an Activity with requestCode,
         * else context.startActivity(intent, lastOptions). This builder has no with... methods, so it writes no extras.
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
