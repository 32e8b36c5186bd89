/*
 * Binds the main tabs screen on top of MainTabActivity: sets the activity_main layout, finds the
 * tab group, toolbar and title, then calls init().
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvelin.minjian.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainTabActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects this activity as a listener during onCreate and calls it when the layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // dialogs is set before the parent onCreate so code there can already use it.
        dialogs = MainThreadAlertDialogHelper.create(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored; this still reaches
        // onViewChanged because the instance notifier is notified.
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the layout-id overload notifies, so setting the content with a View object would
        // not bind the tab group or call init().
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No cast is written: the generic internalFindViewById takes its type from each field
        // being assigned.
        tabGroup = hasViews.internalFindViewById(R.id.tab_group);
        toolbar = hasViews.internalFindViewById(R.id.my_toolbar);
        titleView = hasViews.internalFindViewById(R.id.toolbar_title);
        // init() runs after all three views are bound, so it can use them.
        init();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an Activity the result returns to it; from any other context the screen just
            // starts and no result comes back.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
