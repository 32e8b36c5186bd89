/*
 * Extends CatagoryChoiceActivity to fill in its fields, bind its views and route two of its
 * methods through tasks. onCreate passes the injector field to a static call and sets app, dialogs
 * and selectedId before super.onCreate runs. It then sets the layout, and a(hasViews) looks up the
 * list and back button and ends with init(). loadCategories and onCategoriesLoaded wrap the
 * superclass bodies, so the superclass's own calls to them reach these wrappers. IntentBuilder
 * writes the label id extra that readExtras reads back.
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
import com.pelvelin.minjian.message.response.CatagoryListResponse;

public final class CatagoryChoiceActivity_ extends CatagoryChoiceActivity implements org.a.a.c.a_2, org.a.a.c.b_2 {
    private final org.a.a.c.c injector = new org.a.a.c.c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value the static call returns is kept and passed back to the same call once
        // super.onCreate has run, so the injector field is in place only around the superclass
        // onCreate.
        org.a.a.c.c previousInjector = org.a.a.c.c.a(injector);
        // Runs before super.onCreate, so the superclass onCreate already sees app, dialogs and
        // selectedId set.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c.a(previousInjector);
        // Set after super.onCreate, through the override below, which hands this activity to the
        // injector only once the layout is in place.
        setContentView(R.layout.activity_catagory);
    }

    private void initInjection(Bundle savedInstanceState) {
        org.a.a.c.c.a((org.a.a.c.b_2) this);
        this.app = MyApplication_.getInstance();
        this.dialogs = com.pelvelin.minjian.ui.MainThreadAlertDialogHelper.create2(this);
        // Read last; a missing extra leaves selectedId at its current value.
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after super.setContentView so the views exist when the activity is handed over;
        // all three overloads do the same.
        injector.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((org.a.a.c.a_2) this);
    }

    /**
     * The builder targets this subclass, not CatagoryChoiceActivity, so the fields and wrappers
     * here take effect.
     */
    public static CatagoryChoiceActivity_.IntentBuilder newIntentBuilder(Context context) {
        return new CatagoryChoiceActivity_.IntentBuilder(context);
    }

    // Binds the views once the content view is set.
    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        // findViewById returns null when the layout lacks the id; listView is then null, and only
        // the back button is checked below.
        listView = (ListView) hasViews.findViewById(R.id.catagory_choice);
        View view = hasViews.findViewById(R.id.btn_back);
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
        org.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                CatagoryChoiceActivity_.super.onCategoriesLoaded(response);
            }
        }, 0L);
    }

    // Runs in the background.
        @Override
    void loadCategories() {
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0L, "") {



            @Override
            public void a() {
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

    public static class IntentBuilder extends org.a.a.a.a_2<CatagoryChoiceActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.a.l supportFragment;

        public IntentBuilder(Context context) {
            super(context, CatagoryChoiceActivity_.class);
        }

        public CatagoryChoiceActivity_.IntentBuilder withLabelId(long labelId) {
            // Writes the same key that readExtras looks up.
            return super.a("ExtraLabelId", labelId);
        }


        // Starts the activity for a result, through a fragment when one is set.
        @Override
        public org.a.a.a.d a(int requestCode) {
            // Tries supportFragment first, then fragment, then b; only when b is an Activity is
            // the request code passed, while b.startActivity drops it.
            if (supportFragment!= null) {
                supportFragment.a(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        android.support.v4.a.a_2.a(((Activity) b), c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new org.a.a.a.d(b);
        }

    }

}
