/*
 * Wires a course request form onto CourseRequestActivity through the AndroidAnnotations API. The
 * API client, dialog helper and course id extra are injected before the parent onCreate, and
 * setting the layout binds the form's input fields and then calls init. The submit menu item
 * triggers submit. The parent's sendRequest runs on a background thread and onSubmitResult is
 * reposted to the UI thread, so the outcome can update widgets. The builder stores the course id
 * extra under the same key injectExtras_ reads.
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
import android.widget.Spinner;
import android.widget.Switch;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.CourseRequest;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseRequestActivity_
        extends CourseRequestActivity
        implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Must equal the key injectExtras_ reads; the builder's courseId writes under this same
     * constant.
     */
    public static final String EXTRA_COURSE_ID = "ExtraCourseId";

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
        // Triggers the form binding; the input fields are null before this call.
        setContentView(R.layout.activity_course_request);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(this);
        // Runs before super.onCreate, so courseId is already set when the parent onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds all form fields and runs init again.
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

    public static CourseRequestActivity_.CourseRequestIntentBuilder_ intent(Context context) {
        return new CourseRequestActivity_.CourseRequestIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null if the layout lacks the id; a view of the wrong widget type
        // throws ClassCastException here.
        nameInput = ((EditText) hasViews.internalFindViewById(R.id.et_name));
        genderSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_gender));
        ageInput = ((EditText) hasViews.internalFindViewById(R.id.et_age));
        addressInput = ((EditText) hasViews.internalFindViewById(R.id.et_address));
        hasBasicSwitch = ((Switch) hasViews.internalFindViewById(R.id.sw_has_basic));
        phoneInput = ((EditText) hasViews.internalFindViewById(R.id.et_phone));
        messageInput = ((EditText) hasViews.internalFindViewById(R.id.et_message));

        // Runs only after all seven inputs are bound.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submit item is added before the parent call, and the parent's return value still
        // decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only menu_submit is handled here; returning true ends dispatch, and every other item
            // falls through to the parent.
            case R.id.menu_submit:
                submit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Without the extra, courseId keeps its previous value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EXTRA_COURSE_ID)) {
                // Read with getInt, so the sender must put an int; the builder's courseId(int)
                // does that.
                courseId = extras_.getInt(EXTRA_COURSE_ID);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads the course id whenever a new intent is set.
        injectExtras_();
    }

    @Override
    void onSubmitResult(final boolean success) {
        // Reposts the parent's result handling to the UI thread with zero delay, so background
        // work can report success or failure directly.
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        CourseRequestActivity_.super.onSubmitResult(success);
                    }
                }, 0L);
    }

    @Override
    void sendRequest(final CourseRequest request) {
        // The request object is captured as final and handed unchanged to the parent's send on a
        // background thread.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            CourseRequestActivity_.super.sendRequest(request);
                        } catch (Throwable e) {
                            // Any failure during sending goes to the default uncaught-exception
                            // handler, so onSubmitResult may never be called in that case.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    public static class CourseRequestIntentBuilder_
            extends ActivityIntentBuilder<CourseRequestActivity_.CourseRequestIntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public CourseRequestIntentBuilder_(Context context) {
            super(context, CourseRequestActivity_.class);
        }

        /**
         * Start order: a support fragment first, then a platform fragment, then an Activity
         * context through ActivityCompat; a non-Activity context can only call startActivity, so
         * the request code is not used.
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
         * Puts the id as an int extra, matching the getInt read in injectExtras_.
         */
        public CourseRequestActivity_.CourseRequestIntentBuilder_ courseId(int courseId) {
            return super.extra(EXTRA_COURSE_ID, courseId);
        }

    }

}
