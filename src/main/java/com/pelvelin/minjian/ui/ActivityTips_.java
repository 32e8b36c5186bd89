/*
 * Tip payment screen built on TipActivity. Before super.onCreate, init_ sets the api and toast
 * helpers and copies the owner id, name, profession and introduction from the intent extras into
 * fields. Loading activity_tips then binds the profile, amount and success-panel views, attaches
 * the click handlers and calls setup(). loadUserInfo and sendTip run on a background executor.
 * showUserInfo, handleTipResponse, showThanks and highlightTip are posted to the main thread. The
 * nested Builder writes exactly the extra keys that readExtras reads back.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.GratuityResponse;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityTips_
    extends TipActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Casts to whatever View type the caller expects; a missing id gives null, and a wrong type
     * fails at the assignment.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the listener registration in init_ attaches to
        // it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout after super.onCreate reaches onViewChanged through the overrides
        // below, so every field is bound before onCreate returns.
        setContentView(R.layout.activity_tips);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        api = MyApplication_.getInstance();
        toast = MainThreadAlertDialogHelper.create(this);
        // readExtras runs before super.onCreate, so userId, ownerName, subtitle and remark already
        // hold the intent's values when the base onCreate and setup() run.
        readExtras();
    }

    /**
     * All three overloads notify only after the base call has installed the views, so the lookups
     * in onViewChanged can find them.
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
     * Returns a Builder for this screen; its userId, nickname, profession and introduction setters
     * fill the extras that readExtras consumes.
     */
    public static ActivityTips_ .Builder intentBuilder(Context context) {
        return new ActivityTips_ .Builder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast fails only if a view of another type has that id. Missing ids leave the field
        // null, and the listener guards below then skip it.
        avatar = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.head_image));
        nicknameView = ((TextView) hasViews.internalFindViewById(R.id.owner_name));
        cityView = ((TextView) hasViews.internalFindViewById(R.id.tv_city));
        descriptionView = ((TextView) hasViews.internalFindViewById(R.id.tv_abouthim));
        customAmountInput = ((EditText) hasViews.internalFindViewById(R.id.ed_custom));
        tipsHint = ((TextView) hasViews.internalFindViewById(R.id.tv_tips));
        amountRowTop = ((LinearLayout) hasViews.internalFindViewById(R.id.tips_detail));
        amountRowBottom = ((LinearLayout) hasViews.internalFindViewById(R.id.tips_custom));
        // amountPanel and successDivider are kept as plain Views, without a cast.
        amountPanel = hasViews.internalFindViewById(R.id.show_line);
        payButton = ((ImageView) hasViews.internalFindViewById(R.id.btn_pay_tips));
        successPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.pay_success));
        successTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_success1));
        successMessage = ((TextView) hasViews.internalFindViewById(R.id.tv_success2));
        successDivider = hasViews.internalFindViewById(R.id.success_line);
        // Views used only for their click handlers are kept as locals rather than fields.
        View view_back = hasViews.internalFindViewById(R.id.btn_back);
        View view_tips_5 = hasViews.internalFindViewById(R.id.tips_5);
        View view_tips_20 = hasViews.internalFindViewById(R.id.tips_20);
        View view_tips_50 = hasViews.internalFindViewById(R.id.tips_50);
        View view_tips_100 = hasViews.internalFindViewById(R.id.tips_100);
        View view_tips_500 = hasViews.internalFindViewById(R.id.tips_500);
        View view_tips_back = hasViews.internalFindViewById(R.id.tips_back);
        View view_tips_history = hasViews.internalFindViewById(R.id.tips_history);
        // Every handler is attached only when its view was found, so a layout without an id loses
        // that action instead of crashing.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.close();
                }

            }
            );
        }
        if (avatar!= null) {
            avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.avatar();
                }

            }
            );
        }
        // A tap on the city text calls onReady, not a separate city handler.
        if (cityView!= null) {
            cityView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.onReady();
                }

            }
            );
        }
        // Each fixed amount button has its own base method, from tips_5 through tips_500, rather
        // than one method taking the amount.
        if (view_tips_5!= null) {
            view_tips_5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.tips_5();
                }

            }
            );
        }
        if (view_tips_20!= null) {
            view_tips_20.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.tips_20();
                }

            }
            );
        }
        if (view_tips_50!= null) {
            view_tips_50.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.tips_50();
                }

            }
            );
        }
        if (view_tips_100!= null) {
            view_tips_100.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.tips_100();
                }

            }
            );
        }
        if (view_tips_500!= null) {
            view_tips_500.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.tips_500();
                }

            }
            );
        }
        // A tap on the custom amount field calls tips_other rather than only focusing the field.
        if (customAmountInput!= null) {
            customAmountInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.tips_other();
                }

            }
            );
        }
        // The pay button calls confirm; any amount checks live in the base method.
        if (payButton!= null) {
            payButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.confirm();
                }

            }
            );
        }
        // tips_back and tips_history are looked up only for their clicks, calling back and
        // openTipList.
        if (view_tips_back!= null) {
            view_tips_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.back();
                }

            });
        }
        if (view_tips_history!= null) {
            view_tips_history.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityTips_.this.openTipList();
                }

            }
            );
        }
        // setup() runs last, after all views and listeners above exist.
        setup();
    }

    /**
     * Each field is overwritten only when its key is present, so missing keys keep the current
     * value. With no extras at all, nothing changes.
     */
    private void readExtras() {
        android.content.Intent intent = getIntent();
        android.os.Bundle extras_ = intent.getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("ownerId")) {
                // If ownerId holds a non-int value, Bundle.getInt returns its default, 0.
                this.userId = extras_.getInt("ownerId");
            }
            if (extras_.containsKey("ownerName")) {
                // A present key mapped to null stores null in ownerName.
                this.ownerName = extras_.getString("ownerName");
            }
            if (extras_.containsKey("ownerProfessor")) {
                this.subtitle = extras_.getString("ownerProfessor");
            }
            if (extras_.containsKey("ownerIntro")) {
                this.remark = extras_.getString("ownerIntro");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only the four fields are refreshed from the new intent. Nothing here reloads the user or
        // redraws the views.
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    void showUserInfo() {
        // Posts the base showUserInfo to the main thread and returns at once, so it can be called
        // from a worker thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityTips_.super.showUserInfo();
            }

        }, 0);
    }

    @Override
    void handleTipResponse(final GratuityResponse result, final int amount) {
        // result and amount are captured as final and passed unchanged to the base handler on the
        // main thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityTips_.super.handleTipResponse(result, amount);
            }

        }, 0);
    }

    @Override
    void showThanks(final int amount) {
        // amount is captured and forwarded to the base showThanks on the main thread; this call
        // returns before that runs.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityTips_.super.showThanks(amount);
            }

        }, 0);
    }

    @Override
    void highlightTip(final int index) {
        // index is forwarded unchanged; the view update happens later on the main thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityTips_.super.highlightTip(index);
            }

        }, 0);
    }

    @Override
    void loadUserInfo() {
        // Runs the base loadUserInfo on a worker thread. A Throwable goes to the default uncaught
        // exception handler with that thread instead of being lost.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityTips_.super.loadUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void sendTip(final int amount) {
        // amount is captured as final and passed unchanged to the base sendTip off the main
        // thread, with the same error routing.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ActivityTips_.super.sendTip(amount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class Builder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<ActivityTips_ .Builder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public Builder(Context context) {
            super(context, ActivityTips_ .class);
        }

        /**
         * Launchers are tried in order: support fragment (without lastOptions), framework
         * fragment, then an Activity context.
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
                        // A non-Activity context cannot receive a result, so requestCode is unused
                        // here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Each setter stores its extra under the key readExtras expects. Example:
         * intentBuilder(ctx).userId(7).nickname("Li") puts ownerId=7 and ownerName="Li", while
         * subtitle and remark keep their values because their keys are absent.
         */
        public ActivityTips_ .Builder userId(int ownerId) {
            return super.extra("ownerId", ownerId);
        }

        public ActivityTips_ .Builder nickname(String ownerName) {
            return super.extra("ownerName", ownerName);
        }

        /**
         * The profession value lands in the subtitle field, and the introduction value in remark.
         */
        public ActivityTips_ .Builder profession(String ownerProfessor) {
            return super.extra("ownerProfessor", ownerProfessor);
        }

        public ActivityTips_ .Builder introduction(String ownerIntro) {
            return super.extra("ownerIntro", ownerIntro);
        }

    }

}
