/*
 * Binds the user-profile screen on top of UserProfileActivity and routes its work between threads.
 * init_ creates the session, takes the application instance as api, gets the dialog helper, reads
 * mUserId, all before the base onCreate and before any view exists. Setting
 * the activity_portrait layout then fires onViewChanged, which binds the refresh layout and list,
 * wires the back button and calls initViews. loadUserInfo, toggleFollow, the two uploads and
 * requestEvents run on a background executor. showUserInfo, updateFollowState, onUploadFinished
 * and onEventsLoaded are re-posted to the main thread, so the base class can block in the former
 * and update views in the latter.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseEvent;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortraitActivity_
    extends UserProfileActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * This activity's notifier. init_ registers the activity on it, and each setContentView
     * override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the base class is created, then restore the previous one
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is current, so that the listener registration
        // inside init_ is attached to this activity's notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is applied after super.onCreate, so listView and refreshLayout are bound, and
        // initViews called, only once the base onCreate has returned.
        setContentView(R.layout.activity_portrait);
    }

    private void init_(Bundle savedInstanceState) {
        // userSession, api and dialog are assigned before loadExtras.
        userSession = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = MyApplication_.getInstance();
        dialog = MainThreadAlertDialogHelper.create(this);
        // Without an mUserId extra, the field keeps its default. initViews requests the first
        // page once the views are bound.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are installed by the base call first; only then are listeners notified. The same
        // order applies in the other overloads.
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

    public static PortraitActivity_ .IntentBuilder_ intent(Context context) {
        return new PortraitActivity_ .IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null results are stored as is if the layout lacks an id; only the back button's wiring
        // is guarded.
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        listView = ((ListView) hasViews.internalFindViewById(R.id.chat_list));
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The back button calls goBack.
                    PortraitActivity_ .this.goBack();
                }

            }
            );
        }
        initViews();
    }

    /**
     * Reads mUserId as an int only when present; any other extra is ignored.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mUserId")) {
                userId = extras_.getInt("mUserId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads mUserId whenever the intent is replaced; if the new Intent lacks it, the
        // previous userId stays.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    void showUserInfo() {
        // Zero-delay post to the main thread, so user info loaded on a worker can be shown on
        // views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortraitActivity_.super.showUserInfo();
            }

        }
        , 0L);
    }

    @Override
    void updateFollowState(final boolean wasFollowing, final BaseResponse response) {
        // Carries the boolean and the response to the main thread unchanged before the base method
        // handles the follow result.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortraitActivity_.super.updateFollowState(wasFollowing, response);
            }

        }
        , 0L);
    }

    @Override
    void onUploadFinished(final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortraitActivity_.super.onUploadFinished(success);
            }

        }
        , 0L);
    }

    @Override
    void onEventsLoaded(final boolean refresh, final ResponseEvent response) {
        // Delivers the boolean and the loaded events to the base method on the main thread, so
        // list updates are made from the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortraitActivity_.super.onEventsLoaded(refresh, response);
            }

        }
        , 0L);
    }

    @Override
    void loadUserInfo() {
        // Runs the base load on BackgroundExecutor; a Throwable is handed to the default
        // uncaught-exception handler so that it is not lost on the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortraitActivity_.super.loadUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void toggleFollow() {
        // Same background dispatch, used for the follow toggle.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortraitActivity_.super.toggleFollow();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void uploadPortrait(final Uri uri) {
        // Uploads the chosen image Uri off the main thread; uploadBackground below works the same
        // way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortraitActivity_.super.uploadPortrait(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void uploadBackground(final Uri uri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortraitActivity_.super.uploadBackground(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void requestEvents(final boolean refresh, final int offset, final int pageSize) {
        // Forwards the boolean and the two ints unchanged to the base request on a worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortraitActivity_.super.requestEvents(refresh, offset, pageSize);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder <PortraitActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, PortraitActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public PortraitActivity_.IntentBuilder_ userId(int userId) {
            // Stored under mUserId as an int, matching loadExtras' getInt into userId.
            return super.extra("mUserId", userId);
        }

    }

}
