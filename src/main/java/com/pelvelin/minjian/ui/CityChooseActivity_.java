/*
 * Extends CityChooseActivity to set notifier, cityKey and listenerKey before super.onCreate, then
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

public final class CityChooseActivity_ extends CityChooseActivity implements org.a.a.c.a_2, org.a.a.c.b_2 {
    private final org.a.a.c.c injector = new org.a.a.c.c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned value goes back through the same call after super.onCreate, so the injector
        // field is in place only around it.
        org.a.a.c.c previousInjector = org.a.a.c.c.a(injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c.a(previousInjector);
        setContentView(R.layout.city_choose_activity);
    }

    private void initInjection(Bundle savedInstanceState) {
        org.a.a.c.c.a((org.a.a.c.b_2) this);
        // Set before super.onCreate runs, so the superclass can use notifier there.
        this.notifier = com.pelvelin.minjian.ui.MainThreadAlertDialogHelper.create2(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    // Binds the views once the content view is set.
    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        cityList = (ListView) hasViews.findViewById(R.id.city_list);
        View view = hasViews.findViewById(R.id.btn_back);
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
