/*
 * Extends CategoryActivity to fill in its fields, bind its views and route two of its methods
 * through tasks. onCreate passes the onViewChangedNotifier_ field to a static call and sets app,
 * dialogs and selectedId before super.onCreate runs. It then sets the layout, and
 * onViewChanged(hasViews) looks up the list and back button and ends with init(). loadCategories
 * and onCategoriesLoaded wrap the superclass bodies, so the superclass's own calls to them reach
 * these wrappers. IntentBuilder writes the label id extra that readExtras reads back.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.pelvelin.minjian.message.response.CatagoryListResponse;

public final class CatagoryChoiceActivity_ extends CategoryActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value the static call returns is kept and passed back to the same call once
        // super.onCreate has run, so the onViewChangedNotifier_ field is in place only around the
        // superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass onCreate already sees app, dialogs and
        // selectedId set.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, through the override below, which hands this activity to the
        // onViewChangedNotifier_ only once the layout is in place.
        setContentView(R.layout.activity_catagory);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = MyApplication_.getInstance();
        this.dialogs = com.pelvelin.minjian.ui.MainThreadAlertDialogHelper.create(this);
        // Read last; a missing extra leaves selectedId at its current value.
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after super.setContentView so the views exist when the activity is handed over;
        // all three overloads do the same.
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
     * The builder targets this subclass, not CategoryActivity, so the fields and wrappers
     * here take effect.
     */
    public static CatagoryChoiceActivity_.IntentBuilder newIntentBuilder(Context context) {
        return new CatagoryChoiceActivity_.IntentBuilder(context);
    }

    // Binds the views once the content view is set.
    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks the id; listView is then null, and only
        // the back button is checked below.
        listView = (ListView) hasViews.internalFindViewById(R.id.catagory_choice);
        View view = hasViews.internalFindViewById(R.id.btn_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CatagoryChoiceActivity_.this.closeScreen();
                }
            });
        }
        // Called last so init() sees listView and the back listener already set.
        init();
    }

    private void readExtras() {
        // getExtras() is null when the intent carries none, hence the check.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraLabelId")) {
                // getLong: the sender must put a long, as withLabelId does; a value of another
                // type reads as 0.
                this.selectedId = extras_.getLong("ExtraLabelId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a new intent replaces selectedId; keys absent from it leave the old
        // value.
        readExtras();
    }

    // Runs on the UI thread.
        @Override
    void onCategoriesLoaded(final CatagoryListResponse response) {
        // The superclass body runs inside the Runnable with a delay of 0L; the response is final
        // so the anonymous class can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CatagoryChoiceActivity_.super.onCategoriesLoaded(response);
            }
        }, 0L);
    }

    // Runs in the background.
        @Override
    void loadCategories() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    // Catches Throwable, errors included, and hands it to the default uncaught
                    // handler with the current thread instead of letting it end inside the task.
                    CatagoryChoiceActivity_.super.loadCategories();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder extends ActivityIntentBuilder<CatagoryChoiceActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, CatagoryChoiceActivity_.class);
        }

        public CatagoryChoiceActivity_.IntentBuilder withLabelId(long labelId) {
            // Writes the same key that readExtras looks up.
            return super.extra("ExtraLabelId", labelId);
        }


        // Starts the activity for a result, through a fragment when one is set.
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries supportFragment first, then fragment, then context; only when context is an
            // Activity is the request code passed, while context.startActivity drops it.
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
