/*
 * Wires a course list screen onto CourseListActivity through the AndroidAnnotations API: it fills
 * in the API client and dialog helper, binds the list views and moves course requests between
 * threads. onCreate injects the dependencies while this instance's notifier is current and runs
 * the parent onCreate. It then sets the list layout, and onViewChanged binds the refresh layout
 * and list view and calls init. requestCourses runs the parent's fetch on a background thread, and
 * showCourses posts the parent's rendering back to the UI thread with the refresh flag unchanged.
 * No intent extras are read, so the builder only names the target class.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.GetCourseListResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseInfoActivity_
        extends CourseListActivity
        implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Fired after every setContentView overload; it delivers onViewChanged to this instance
     * because init_ registers while this notifier is current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only for init_ and super.onCreate, then swapped back so objects created later
        // do not register on this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout last, which triggers the view binding; refreshLayout and listView stay
        // null before this call.
        setContentView(R.layout.course_list_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = MyApplication_.getInstance();
        // No extras step follows, because this activity reads nothing from its intent.
        dialogs = MainThreadAlertDialogHelper.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call rebinds the views and runs init again.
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

    public static CourseInfoActivity_.CourseInfoIntentBuilder_ intent(Context context) {
        return new CourseInfoActivity_.CourseInfoIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Plain casts: a missing id gives null, and a view of another type throws
        // ClassCastException here.
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        listView = ((SwipeListView) hasViews.internalFindViewById(R.id.list_view));

        // Called only after both views are bound.
        init();
    }

    @Override
    void showCourses(final GetCourseListResponse response, final boolean refresh) {
        // The refresh flag passes through unchanged, so the parent sees the same value that
        // requestCourses was given.
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        CourseInfoActivity_.super.showCourses(response, refresh);
                    }
                }, 0L);
    }

    @Override
    void requestCourses(final boolean refresh) {
        // Moves the parent's fetch off the UI thread with zero delay; results must come back
        // through showCourses to reach the views.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            CourseInfoActivity_.super.requestCourses(refresh);
                        } catch (Throwable e) {
                            // Failures go to the default uncaught-exception handler instead of
                            // being lost on the worker thread.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    public static class CourseInfoIntentBuilder_
            extends ActivityIntentBuilder<CourseInfoActivity_.CourseInfoIntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public CourseInfoIntentBuilder_(Context context) {
            super(context, CourseInfoActivity_.class);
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

    }

}
