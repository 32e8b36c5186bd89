/*
 * Profile screen built on BaseMyInfoActivity that connects the activity_mine_info layout to the
 * base logic and chooses the thread for each base step. onCreate makes this instance's view-change
 * notifier current, runs init_ to fill the collaborators, then sets the layout. Setting the layout
 * triggers onViewChanged, which looks up the views, attaches the avatar, nickname, signature and
 * location handlers, and calls init(). loadInfo, saveProfileChange and uploadAvatar run on a
 * background executor. showInfo and onAvatarUploaded are posted to the main thread so their view
 * updates happen there.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.HeadImageResponse;
import com.pelvelin.minjian.message.response.MyInfo;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityMyInfo_
        extends BaseMyInfoActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * The unchecked cast lets callers assign the result to any View subtype. A wrong type fails
     * with ClassCastException at the assignment, and an id missing from the layout gives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Only listeners registered while this is the current notifier, which here means during init_,
     * receive its notifyViewChanged calls.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the registerOnViewChangedListener call inside init_
        // bind to it. The previous notifier is restored after super.onCreate, so the shared static
        // slot is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so accountManager, appServices and dialogs are already
        // set when the base onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored and still reaches onViewChanged, because the
        // overrides below notify onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_mine_info);
    }

    private void init_(Bundle savedInstanceState) {
        accountManager = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appServices = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(this);
    }

    /**
     * All three overloads notify only after the base call has installed the views. A later content
     * change therefore binds the fields and listeners again and calls init() again.
     */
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

    /**
     * Returns a Builder aimed at this class; use its inherited start methods, or startForResult,
     * to launch the screen.
     */
    public static ActivityMyInfo_.Builder intentBuilder(Context context) {
        return new ActivityMyInfo_.Builder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast fails only if a view of a different type has that id. A missing id leaves the
        // field null.
        avatarView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.head_image));
        nicknameView = ((TextView) hasViews.internalFindViewById(R.id.user_nickname));
        signatureView = ((TextView) hasViews.internalFindViewById(R.id.sign_nature));
        locationRow = hasViews.internalFindViewById(R.id.phone_lay);
        locationView = ((TextView) hasViews.internalFindViewById(R.id.phone));
        masterBadge = ((TextView) hasViews.internalFindViewById(R.id.region));
        View view_user_nickname_lay = hasViews.internalFindViewById(R.id.user_nickname_lay);
        View view_sign_nature_lay = hasViews.internalFindViewById(R.id.sign_nature_lay);
        // Each listener is attached only when its view exists, so a layout without one of these
        // ids loses that action instead of crashing.
        if (avatarView!= null) {
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityMyInfo_.this.showAvatarMenu();
                }

            }
            );
        }
        if (view_user_nickname_lay!= null) {
            view_user_nickname_lay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityMyInfo_.this.editNickname();
                }
            });
        }
        if (view_sign_nature_lay!= null) {
            view_sign_nature_lay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityMyInfo_.this.editSignature();
                }
            });
        }
        if (locationRow!= null) {
            locationRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityMyInfo_.this.pickCity();
                }
            });
        }
        // init() runs last, after every field and listener above is in place.
        init();
    }

    @Override
    void showInfo(final MyInfo info) {
        // Posts the base showInfo to the main thread and returns at once. A caller on any thread
        // can therefore hand over info without blocking, and the view work still happens on the
        // main thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityMyInfo_.super.showInfo(info);
            }
        }, 0);
    }

    /**
     * Same main-thread handoff as showInfo, for the head image result.
     */
    @Override
    void onAvatarUploaded(final HeadImageResponse imageBean) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityMyInfo_.super.onAvatarUploaded(imageBean);
            }
        }, 0);
    }

    @Override
    void loadInfo() {
        // Runs the base loadInfo on a background executor and returns immediately. A Throwable is
        // not dropped inside the executor; it goes to the default uncaught exception handler
        // together with the worker thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityMyInfo_.super.loadInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background execution with the same error routing as loadInfo.
     */
    @Override
    void saveProfileChange() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityMyInfo_.super.saveProfileChange();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void uploadAvatar(final Uri fileUri) {
        // fileUri is captured as final and passed unchanged to the base uploadAvatar on the worker
        // thread, using the same error routing.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityMyInfo_.super.uploadAvatar(fileUri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class Builder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<ActivityMyInfo_.Builder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public Builder(Context context) {
            super(context, ActivityMyInfo_.class);
        }

        /**
         * Launchers are tried in a fixed order: support fragment, then framework fragment, then an
         * Activity context through ActivityCompat. The support-fragment path does not pass
         * lastOptions.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode goes unused and the screen is started with a plain
                        // startActivity.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
