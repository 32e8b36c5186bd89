/*
 * Extends CityPickerActivity to set notifier, cityKey and listenerKey before super.onCreate, then
 * set the city layout, bind cityList and the back button, and finish with setupList(). Unlike the
 * other activities here it sets no app field, has no intent builder and wraps no methods in tasks.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvelin.minjian.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CityChooseActivity_ extends CityPickerActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned value goes back through the same call after super.onCreate, so the
        // onViewChangedNotifier_ field is in place only around it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.city_choose_activity);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate runs, so the superclass can use notifier there.
        this.notifier = com.pelvelin.minjian.ui.MainThreadAlertDialogHelper.create(this);
        readExtras();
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

    // Binds the views once the content view is set.
    @Override
    public void onViewChanged(HasViews hasViews) {
        cityList = (ListView) hasViews.internalFindViewById(R.id.city_list);
        View view = hasViews.internalFindViewById(R.id.btn_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CityChooseActivity_.this.cancel();
                }
            });
        }
        // Called last so the list view and the cancel listener are set first.
        setupList();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("nameId")) {
                // nameId is read as a long into cityKey; a value stored as another type reads as
                // 0.
                this.cityKey = extras_.getLong("nameId");
            }
            if (extras_.containsKey("delegateExtraId")) {
                this.listenerKey = extras_.getLong("delegateExtraId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces either key only if the key is present.
        readExtras();
    }

}
