package com.pelvelin.minjian.ui;

import android.os.Handler;

import com.pelvelin.minjian.UserSession;

public class SplashActivity extends BaseToolbarActivity
{
    /**
     * Shows the guide when the stored guide version differs from the app version, then stores the
     * current version. Later launches go to the main screen after a 2000 ms delay.
     */
    void navigateNext()
    {
        String s = app.getUserSession().guideVersion().getOr("");

        if (!s.equals(app.getVersion()))
        {
            GuideActivity_.intent(this).start();

            UserSession.UserDataItem item = app.getUserSession().edit().guideVersion().put(app.getVersion());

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
