/*
 * Fetches the server's version info on a background thread and hands it to a callback on the main
 * thread. The isForceUpdate, isStableUpdate and isBetaUpdate checks compare each offered channel's
 * version with the app's own through isNewer. openDownload opens a link in a browser from the
 * application context.
 */
package com.pelvelin.minjian.utils;

import android.content.Intent;
import android.net.Uri;

import com.pelvelin.minjian.MyApplication;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.message.response.VersionResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Asks the server for the newest versions and tells which of them is newer than this app.
 */
public class VersionChecker {

    public interface VersionCallback {
        void onVersionChecked(VersionResponse response);
    }

    /**
     * The application supplies both the API client and the running app's version string.
     */
    private final MyApplication app = MyApplication_.getInstance();

    /** Fetches the versions in the background; the callback runs on the main thread. */
    public void check(final VersionCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final VersionResponse response = app.getApi().getVersion();
                // Posts the callback to the main thread with no delay. A null response is passed
                // on unchanged, and the update checks treat it as no update.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        callback.onVersionChecked(response);
                    }
                }, 0L);
            }
        });
    }

    public boolean isForceUpdate(VersionResponse response) {
        return response != null && response.Force != null && isNewer(response.Force.Version);
    }

    public boolean isStableUpdate(VersionResponse response) {
        return response != null && response.Stable != null && isNewer(response.Stable.Version);
    }

    public boolean isBetaUpdate(VersionResponse response) {
        return response != null && response.Beta != null && isNewer(response.Beta.Version);
    }

    /** Compares dotted numbers part by part, e.g. "1.10" is newer than "1.9". */
    private boolean isNewer(String version) {
        if (version == null) {
            return false;
        }
        String[] offered = version.split("\\.");
        String[] current = app.getVersion().split("\\.");
        // Missing parts count as 0 and unreadable parts become 0 through toInt, so "1.2" equals
        // "1.2.0". Trace: "1.10" against "1.9" gives parts 1 = 1, then 10 > 9, so the result is
        // true. Equal versions return false.
        for (int i = 0; i < Math.max(offered.length, current.length); i++) {
            int a = i < offered.length ? CommonUtils.toInt(offered[i]) : 0;
            int b = i < current.length ? CommonUtils.toInt(current[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /** Opens the download page in a browser. */
    public void openDownload(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A new-task flag is required because the start comes from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
