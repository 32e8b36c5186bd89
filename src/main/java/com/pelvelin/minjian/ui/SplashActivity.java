/*
 * Shows the guide on the first launch of each app version; otherwise it opens the main screen
 * after a 2000 ms delay. The current version is saved as the guide version before finishing, so
 * the guide appears only once per version.
 */
package com.pelvelin.minjian.ui;

import android.os.Bundle;
import android.os.Handler;


public class SplashActivity extends BaseToolbarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        navigateNext();
    }

    void navigateNext()
    {
        String guideVersion = appState.getPrefs().guideVersion().getOr("");

        if (!guideVersion.equals(appState.getVersion()))
        {
            GuideActivity_.intent(this).start();

            appState.getPrefs().edit().guideVersion().put(appState.getVersion()).apply();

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
