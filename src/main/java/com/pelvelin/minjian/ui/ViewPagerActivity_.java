/*
 * Wraps ImagePagerFragment with the same lifecycle wiring as the other activities. init_ reads the
 * long "eventStringId" extra into mediaId before the superclass onCreate, and the
 * activity_viewpager layout is set last. a(hasViews) then binds the MultiTouchViewPager and
 * CircleIndicator and calls setupPager. Unlike the other wrappers, it assigns no app or uiHelper.
 * IntentBuilder_ writes the id under the same key.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.ui.view.MultiTouchViewPager;

import me.relex.circleindicator.CircleIndicator;

public final class ViewPagerActivity_
    extends ImagePagerFragment
    implements org.a.a.c.a_2, org.a.a.c.b_2
{

    private final org.a.a.c.c onViewChangedNotifier_ = new org.a.a.c.c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view callbacks raised while the superclass initialises go to this activity's notifier
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(onViewChangedNotifier_);
        // Runs before super.onCreate, so mediaId is already read when the superclass onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c.a(previousNotifier);
        // Set after super.onCreate. The override below then passes this activity to
        // onViewChangedNotifier_ with the pager layout in place.
        setContentView(R.layout.activity_viewpager);
    }

    private void init_(Bundle savedInstanceState) {
        org.a.a.c.c.a((org.a.a.c.b_2) this);
        injectExtras_();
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

    public static ViewPagerActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new ViewPagerActivity_.IntentBuilder_(context);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        // Both views are cast to concrete types, so a view of another type under these ids throws
        // ClassCastException. setupPager runs only after both fields are assigned.
        viewPager = (MultiTouchViewPager) hasViews.findViewById(R.id.view_pager);
        indicator = (CircleIndicator) hasViews.findViewById(R.id.indicator);
        setupPager();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // getLong needs the value stored as a long, as withEventStringId does. A missing key
            // leaves mediaId unchanged.
            if (extras_.containsKey("eventStringId")) {
                mediaId = extras_.getLong("eventStringId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads mediaId from newIntent. setupPager is not run again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends org.a.a.a.a_2<ViewPagerActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.a.l supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ViewPagerActivity_.class);
        }

        /**
         * Writes a long under "eventStringId", matching the getLong read in injectExtras_.
         */
        public ViewPagerActivity_.IntentBuilder_ withEventStringId(long value) {
            return super.a("eventStringId", value);
        }

        /**
         * Start order: supportFragment, then fragment, then b as an Activity with requestCode.
         * Otherwise b.startActivity(c, a) is called and requestCode is dropped.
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
