/*
 * Wraps ImagePagerFragment with the same lifecycle wiring as the other activities. init_ reads the
 * long "eventStringId" extra into mediaId before the superclass onCreate, and the
 * activity_viewpager layout is set last. onViewChanged(hasViews) then binds the MultiTouchViewPager
 * and CircleIndicator and calls setupPager. Unlike the other wrappers, it assigns no app or
 * uiHelper. IntentBuilder_ writes the id under the same key.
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

public final class ViewPagerActivity_
    extends ImagePagerFragment
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view callbacks raised while the superclass initialises go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mediaId is already read when the superclass onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate. The override below then passes this activity to
        // onViewChangedNotifier_ with the pager layout in place.
        setContentView(R.layout.activity_viewpager);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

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

    public static ViewPagerActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new ViewPagerActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are cast to concrete types, so a view of another type under these ids throws
        // ClassCastException. setupPager runs only after both fields are assigned.
        viewPager = (MultiTouchViewPager) hasViews.internalFindViewById(R.id.view_pager);
        indicator = (CircleIndicator) hasViews.internalFindViewById(R.id.indicator);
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
        extends ActivityIntentBuilder<ViewPagerActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ViewPagerActivity_.class);
        }

        /**
         * Writes a long under "eventStringId", matching the getLong read in injectExtras_.
         */
        public ViewPagerActivity_.IntentBuilder_ withEventStringId(long value) {
            return super.extra("eventStringId", value);
        }

        /**
         * Start order: supportFragment, then fragment, then the context as an Activity with requestCode.
         * Otherwise context.startActivity(intent, lastOptions) is called and requestCode is dropped.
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
