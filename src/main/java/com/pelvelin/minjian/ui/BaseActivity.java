/*
 * Base for activities without a toolbar: it gets the application-wide ApiClient in onCreate and
 * reports each onStart and onStop to it.
 */
package com.pelvelin.minjian.ui;

import android.os.Bundle;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.MyApplication_;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {

    ApiClient appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onStart and onStop rely on this field, and the activity lifecycle runs onCreate before
        // them.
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
    

}
