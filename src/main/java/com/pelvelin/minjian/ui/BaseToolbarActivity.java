/*
 * Reports each start and stop to the shared ApiClient, like BaseActivity, and sets up the toolbar
 * for layouts that hold my_toolbar and toolbar_title. Subclasses call initToolbar after their
 * views exist. It installs the toolbar as the action bar, hides the built-in title in favour of
 * the custom TextView, and calls setupNavigation, which subclasses may override to change what the
 * back arrow does.
 */
package com.pelvelin.minjian.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;

public abstract class BaseToolbarActivity extends android.support.v7.app.AppCompatActivity {

    ApiClient appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = MyApplication_.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        appState.onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appState.onActivityStop();
    }

    /**
     * The default back arrow closes the screen without setting a result, so the caller gets
     * RESULT_CANCELED.
     */
    protected void setupNavigation(final Toolbar mToolbar) {
        mToolbar.setNavigationIcon(R.drawable.back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initToolbar(String toolbarTitle,boolean navigationVisibility) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setupNavigation(toolbar);
        // A null title leaves the text from the layout in place.
        if(toolbarTitle!=null)
            mTitle.setText(toolbarTitle);
    }
}
