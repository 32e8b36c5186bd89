/*
 * Wraps MasterInfoFormActivity with the wiring it needs. onCreate assigns apiClient, dialogHelper and the
 * masterInfo extra before the superclass runs, then sets the tobe_master_base layout. Every
 * setContentView override passes this activity to onViewChangedNotifier_, and onViewChanged(hasViews) binds
 * the form's fields, label views and buttons to the superclass's fields and handlers.
 * handleMasterInfo, refreshLabelViews and loadMasterInfo do not call the superclass body directly;
 * each wraps it in a Runnable and passes it to an AndroidAnnotations executor. IntentBuilder_ builds the intent
 * that opens this activity carrying a MasterResponse extra.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.MasterResponse;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

public final class RequestMasterBaseActivity_
    extends MasterInfoFormActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Held per instance. onCreate makes it the current notifier only for the span of init_ and
     * super.onCreate, and each setContentView override passes this activity to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view callbacks raised while the superclass initialises go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so apiClient, dialogHelper and masterInfo are already assigned
        // when the superclass onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever OnViewChangedNotifier.replaceNotifier returned, so the swap to
        // onViewChangedNotifier_ covers only init_ and super.onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the superclass onCreate, through the setContentView(int)
        // override below. That override passes this activity to onViewChangedNotifier_ once the
        // layout is inflated.
        setContentView(R.layout.tobe_master_base);
    }

    private void init_(Bundle savedInstanceState) {
        // Passes this activity, as OnViewChangedListener, to the static
        // OnViewChangedNotifier.registerOnViewChangedListener while onViewChangedNotifier_ is the
        // swapped-in notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = MyApplication_.getInstance();
        dialogHelper = MainThreadAlertDialogHelper.create(this);
        // getIntent() is usable here because onCreate only runs once the activity has been given
        // its intent.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier is called only after super.setContentView, when findViewById can reach the
        // new layout. All three overloads do the same, so any way of setting content leads to the
        // same binding.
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

    public static RequestMasterBaseActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new RequestMasterBaseActivity_.IntentBuilder_(context);
    }

    /**
     * Looks up every view on hasViews by id. A view missing from the layout leaves its field null,
     * and each listener is attached only after a null check. setupViews runs last, after all
     * fields and listeners are in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        nameEdit = (EditText) hasViews.internalFindViewById(R.id.et_name);
        professionEdit = (EditText) hasViews.internalFindViewById(R.id.et_profession);
        phoneEdit = (EditText) hasViews.internalFindViewById(R.id.et_phone);
        cityEdit = (EditText) hasViews.internalFindViewById(R.id.et_city);
        workYearsEdit = (EditText) hasViews.internalFindViewById(R.id.et_time);
        titleView = (TextView) hasViews.internalFindViewById(R.id.et_label_text);
        labelInput = (EditText) hasViews.internalFindViewById(R.id.et_label);
        addLabelButton = (Button) hasViews.internalFindViewById(R.id.add_label);
        labelsContainer = (LinearLayout) hasViews.internalFindViewById(R.id.et_label_lay);
        labelView1 = ((TextView) hasViews.internalFindViewById(R.id.label1));
        labelView2 = ((TextView) hasViews.internalFindViewById(R.id.label2));
        labelView3 = ((TextView) hasViews.internalFindViewById(R.id.label3));
        // btn_next stays in a local rather than a field because only its click matters: a click
        // calls next.
        View view_btnNext = hasViews.internalFindViewById(R.id.btn_next);
        if (view_btnNext != null) {
            view_btnNext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    next();
                }

            }
            );
        }
        if (addLabelButton!= null) {
            addLabelButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    addLabel();
                }

            }
            );
        }
        // Each label view removes its own label when clicked (label1 calls removeLabel1, label2
        // removeLabel2, label3 removeLabel3). Adding a label view needs a matching remover here.
        if (labelView1 != null) {
            labelView1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    removeLabel1();
                }

            }
            );
        }
        if (labelView2 != null) {
            labelView2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    removeLabel2();
                }

            }
            );
        }
        if (labelView3 != null) {
            labelView3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    removeLabel3();
                }

            }
            );
        }
        setupViews();
    }

    /**
     * If there is no extras bundle or no "ExtraMasterResponse" key, masterInfo is left unchanged.
     * The stored value must be a MasterResponse, or the cast throws ClassCastException;
     * withMasterResponse writes the same key.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraMasterResponse")) {
                masterInfo = ((MasterResponse)extras_.getSerializable("ExtraMasterResponse"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // After super.setIntent, getIntent returns newIntent, so the new extras are read. Views
        // are not rebound and setupViews is not called again.
        injectExtras_();
    }

    @Override
    void handleMasterInfo(final MasterResponse response) {
        // The superclass body runs inside this Runnable, which is passed with "" and 0L to
        // UiThreadExecutor.runTask, so the superclass is not called on this line.
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                RequestMasterBaseActivity_.super.handleMasterInfo(response);
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void refreshLabelViews() {
        // Same pattern as handleMasterInfo: the superclass refreshLabelViews is wrapped and handed
        // to UiThreadExecutor.runTask rather than called here.
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                RequestMasterBaseActivity_.super.refreshLabelViews();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void loadMasterInfo() {
        Runnable runnable = new Runnable() {


            // Any Throwable from the superclass loadMasterInfo is caught and passed, with the
            // current thread, to the default uncaught exception handler instead of escaping run.
            public void run() {
                try {
                    RequestMasterBaseActivity_.super.loadMasterInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
            

        };
        // The Runnable is invoked from the execute() override of an anonymous BackgroundExecutor.Task built with
        // "", 0L and "", and that object is passed to BackgroundExecutor.execute.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                runnable.run();
            }

        }
        );
    }

    /**
     * Targets RequestMasterBaseActivity_. withMasterResponse returns the builder typed as
     * IntentBuilder_, so calls can be chained.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RequestMasterBaseActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, RequestMasterBaseActivity_.class);
        }

        public RequestMasterBaseActivity_.IntentBuilder_ withMasterResponse(MasterResponse value) {
            return super.extra("ExtraMasterResponse", value);
        }

        /**
         * Tries starters in a fixed order: supportFragment when set, otherwise fragment, otherwise
         * the context itself. Only the fragment branches and the Activity branch pass requestCode. When the context is
         * not an Activity, context.startActivity(intent, lastOptions) is used and requestCode is ignored, so no result
         * comes back.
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
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
