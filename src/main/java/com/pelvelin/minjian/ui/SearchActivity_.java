/*
 * Wraps LabelSearchActivity. init_ creates a UserSession and assigns app and uiHelper before the
 * superclass onCreate. The activity_search layout is then set, and a(hasViews) binds the search
 * field and label grid, hooks the back and search buttons to closePage and search, and calls
 * setupGrid. onLabelsLoaded and loadLabels pass the superclass bodies as Runnables to org.a.a
 * helpers instead of calling them directly; in loadLabels any Throwable goes to the default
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
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.LabelResponse;

public final class SearchActivity_
    extends LabelSearchActivity
    implements org.a.a.c.a_2, org.a.a.c.b_2
{

    private final org.a.a.c.c onViewChangedNotifier_ = new org.a.a.c.c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view callbacks raised while the superclass initialises go to this activity's notifier
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(onViewChangedNotifier_);
        // init_ first, so userSession, app and uiHelper exist when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c.a(previousNotifier);
        // Set after super.onCreate. The override below passes this activity to
        // onViewChangedNotifier_ once activity_search is inflated.
        setContentView(R.layout.activity_search);
    }

    private void init_(Bundle savedInstanceState) {
        // A new UserSession is made for each activity instance, built from this activity.
        userSession = new UserSession(this);
        org.a.a.c.c.a((org.a.a.c.b_2) this);
        app = MyApplication_.getInstance();
        uiHelper = MainThreadAlertDialogHelper.create2(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.a.a.c.a_2) this);
    }

    public static SearchActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new SearchActivity_.IntentBuilder_(context);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        searchEdit = (EditText) hasViews.findViewById(R.id.et_search);
        labelGrid = (GridView) hasViews.findViewById(R.id.labels);
        // The back and search buttons are needed only for their clicks, so they stay local. Either
        // may be absent from the layout, and the null checks then skip its listener.
        View view_btnBack = hasViews.findViewById(R.id.btn_back);
        View view_btnSearch = hasViews.findViewById(R.id.search);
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
        // onLabelsLoaded. The Runnable is handed with "" and 0L to org.a.a.b_2.a, so the
        // superclass is not called on this line.
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SearchActivity_.super.onLabelsLoaded(response);
            }

        };
        org.a.a.b_2.a("", runnable, 0L);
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
        // Wraps the Runnable in an anonymous org.a.a.a_2.a_3 built with "", 0L and "", whose a()
        // runs it, and passes that object to org.a.a.a_2.a.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0L, "") {


            @Override
            public void a() {
                runnable.run();
            }

        }
        );
    }

    public static class IntentBuilder_
        extends org.a.a.a.a_2<SearchActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.a.l supportFragment;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        /**
         * Picks supportFragment, then fragment, then b as an Activity with requestCode, else
         * b.startActivity(c, a). This builder has no with... methods, so it writes no extras.
         */
        @Override
        public org.a.a.a.d a(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.a(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        Activity activity = ((Activity) b);
                        android.support.v4.a.a_2.a(activity, c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new org.a.a.a.d(b);
        }

    }

}
