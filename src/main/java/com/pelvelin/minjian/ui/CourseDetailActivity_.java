/*
 * Wires a course detail screen onto CourseDetailActivity at runtime through the AndroidAnnotations
 * API: the API client, dialog helper and intent extras are filled in, views are bound and loading
 * is split across threads. onCreate makes this instance's view-change notifier current, injects
 * dependencies and extras, and calls the parent onCreate. It then sets the layout, and that
 * setContentView fires onViewChanged, which binds the views, attaches the request button handler
 * and calls init. loadDetail runs the parent's loading on a background thread, and showDetail
 * reposts the parent's rendering to the UI thread, so the background work can pass its response
 * straight to it.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.GetCourseDetailResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseDetailActivity_
        extends CourseDetailActivity
        implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
    /**
     * These keys must match the strings injectExtras_ reads; renaming only one side makes courseId
     * and title silently stay unset.
     */
    public static final String EXTRA_COURSE_ID = "ExtraCourseId";
    public static final String EXTRA_TITLE = "ExtraTitle";

    /**
     * Owned by this instance and fired after every setContentView overload, so listeners
     * registered while it was current receive onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the registration in init_ attaches here; the previous one
        // is restored after super.onCreate so objects created later do not register on this
        // instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called only after super.onCreate; this fires onViewChanged, so every view field is null
        // until this line has run.
        setContentView(R.layout.activity_course_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the parent onCreate can already use api, dialogs, courseId
        // and title.
        api = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinding happens on every content change, so a later setContentView call re-finds the
        // views and runs init again.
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

    /**
     * Typical use is intent(context).courseId(5).title(text), which stores both extras under the
     * keys above before the activity is launched.
     */
    public static CourseDetailActivity_.CourseDetailIntentBuilder_ intent(Context context) {
        return new CourseDetailActivity_.CourseDetailIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout lacks that id, and only requestButton is
        // null-checked before use.
        imageContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.content_layout));
        coverImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.cover));
        introText = ((TextView) hasViews.internalFindViewById(R.id.tv_introduce));
        priceText = ((TextView) hasViews.internalFindViewById(R.id.tv_price));
        requestButton = hasViews.internalFindViewById(R.id.btn_request);
        requestText = ((TextView) hasViews.internalFindViewById(R.id.tv_request));
        if (requestButton != null) {
            requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseDetailActivity_.this.openRequest();
                }
            });
        }

        // Runs last, after every view field is bound and the click handler is attached.
        init();
    }

    private void injectExtras_() {
        // A missing bundle or key leaves the matching field at its previous value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EXTRA_COURSE_ID)) {
                courseId = extras_.getInt(EXTRA_COURSE_ID);
            }
            if (extras_.containsKey(EXTRA_TITLE)) {
                title = extras_.getString(EXTRA_TITLE);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads the extras whenever a new intent is set, so courseId and title follow the
        // latest intent; bound views are not refreshed here.
        injectExtras_();
    }

    @Override
    void showDetail(final GetCourseDetailResponse response) {
        // Defers the parent's rendering to the UI thread with zero delay, so loadDetail's
        // background work can call showDetail directly.
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        CourseDetailActivity_.super.showDetail(response);
                    }
                }, 0L);
    }

    @Override
    void loadDetail() {
        // Runs the parent's loading off the UI thread with zero delay.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            CourseDetailActivity_.super.loadDetail();
                        } catch (Throwable e) {
                            // Any failure is passed to the default uncaught-exception handler
                            // instead of ending quietly inside the executor's thread.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    public static class CourseDetailIntentBuilder_
            extends ActivityIntentBuilder<CourseDetailActivity_.CourseDetailIntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public CourseDetailIntentBuilder_(Context context) {
            super(context, CourseDetailActivity_.class);
        }

        /**
         * Start order: a support fragment first, then a platform fragment, then an Activity
         * context through ActivityCompat. Any other context can only call startActivity, so the
         * request code is not used and no result comes back.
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
         * Stored as an int, matching the getInt read in injectExtras_.
         */
        public CourseDetailActivity_.CourseDetailIntentBuilder_ courseId(int courseId) {
            return super.extra(EXTRA_COURSE_ID, courseId);
        }

        public CourseDetailActivity_.CourseDetailIntentBuilder_ title(String title) {
            return super.extra(EXTRA_TITLE, title);
        }

    }

}
