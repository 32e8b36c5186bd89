package com.pelvelin.minjian;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvelin.minjian.api.ApiService;
import com.pelvelin.minjian.api.ExceptionLoggerFactory;
import com.pelvelin.minjian.api.RestApiService;
import com.pelvelin.minjian.api.StatusErrorHandler;
import com.pelvelin.minjian.ui.LoginActivity_;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application object: owns the one REST client and the session preferences that every screen
 * reaches through MyApplication_.getInstance().
 */
public class ApiClient extends Application {

    private ApiService api;

    private UserSession prefs;

    private int startedActivities;

    private final AtomicInteger requestsInFlight = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new UserSession(this);
        RestApiService service = new RestApiService(this);
        // 400 and 403 bodies carry a ResponseStatus; other failures reach the logger and the
        // call answers null.
        service.getRestTemplate().setErrorHandler(new StatusErrorHandler());
        service.setRestErrorHandler(ExceptionLoggerFactory.create(this));
        service.getRestTemplate().getInterceptors().add((request, body, execution) -> {
            requestsInFlight.incrementAndGet();
            try {
                return execution.execute(request, body);
            } finally {
                requestsInFlight.decrementAndGet();
            }
        });
        api = service;
        checkLogin();
        Fresco.initialize(this);
    }

    public ApiService getApi() {
        return api;
    }

    public UserSession getPrefs() {
        return prefs;
    }

    public boolean isLoggedIn() {
        return prefs.userId().get() != 0;
    }

    /**
     * Hands the saved session cookies to the client and answers true when no one is signed in.
     */
    public boolean checkLogin() {
        api.setCookie("ss-id", prefs.ssId().get());
        api.setCookie("ss-pid", prefs.ssPid().get());
        return !isLoggedIn();
    }

    /**
     * Answers true and opens the login screen when no one is signed in.
     */
    public boolean needsLogin() {
        if (!checkLogin()) {
            return false;
        }
        Intent intent = new Intent(this, LoginActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return true;
    }

    public void clearLogin() {
        String guideVersion = prefs.guideVersion().get();
        prefs.clear();
        prefs.edit().guideVersion().put(guideVersion).apply();
        checkLogin();
    }

    public void onActivityStart() {
        startedActivities++;
    }

    public void onActivityStop() {
        startedActivities--;
    }

    /** Whether a request to the server is under way. */
    public boolean isBusy() {
        return requestsInFlight.get() > 0;
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getVersion() {
        return packageInfo().versionName;
    }

    public int getBuild() {
        return packageInfo().versionCode;
    }
}
