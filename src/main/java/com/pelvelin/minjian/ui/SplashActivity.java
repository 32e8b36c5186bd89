package com.pelvelin.minjian.ui;

import android.os.Bundle;
import android.os.Handler;

import com.pelvelin.minjian.UserSession;

public class SplashActivity extends BaseToolbarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        navigateNext();
    }

    /**
     * Shows the guide when the stored guide version differs from the app version, then stores the
     * current version. Later launches go to the main screen after a 2000 ms delay.
     */
    void navigateNext()
    {
        String s = appState.getPrefs().guideVersion().getOr("");

        if (!s.equals(appState.getVersion()))
        {
            GuideActivity_.intent(this).start();

            UserSession.UserDataItem item = appState.getPrefs().edit().guideVersion().put(appState.getVersion());

            item.apply();

            finish();
        }
        else
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    MainActivity_.intent(SplashActivity.this).start();

                    finish();
                }
            }, 2000);
        }
    }
}
