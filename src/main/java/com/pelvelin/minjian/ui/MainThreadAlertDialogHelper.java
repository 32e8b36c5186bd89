/*
 * Wraps DialogHelper so that every dialog, toast, progress and finish call can be made from any
 * thread. Each override compares the current thread with the main looper's thread. On the main
 * thread it calls the parent method directly and synchronously. From any other thread it posts a
 * Runnable to the main thread and returns at once without waiting for it.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;

/**
 * Wrapper of DialogHelper, all UI operations will be invoked in MainThread
 */
public final class MainThreadAlertDialogHelper extends DialogHelper {
    /**
     * Context passed to create, copied by initContext into the context field inherited from
     * DialogHelper.
     */
    private Context givenContext;

    private MainThreadAlertDialogHelper(Context context) {
        this.givenContext = context;
        this.initContext();
    }

    /**
     * The constructor is private, so instances come only through this factory.
     */
    public static MainThreadAlertDialogHelper create(Context context) {
        return new MainThreadAlertDialogHelper(context);
    }

    private void initContext() {
        this.context = this.givenContext;
    }

    @Override
    public void showMessage(final String title, final String message) {
        // If we're already on the main thread, just call showMessage, otherwise, post a runnable to main looper
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.showMessage(title, message);
        else {
            // Posted with an empty id and zero delay, so the task runs on a later pass of the main
            // looper.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // The qualified super reaches DialogHelper's version from inside the anonymous
                    // Runnable; a plain showMessage call would land back in this override.
                    MainThreadAlertDialogHelper.super.showMessage(title, message);
                }
            }, 0L);
        }
    }

    @Override
    public void showConfirm(final String title, final String message, final DialogInterface.OnClickListener listener) {
        // Uses the same thread test and posting as showMessage, and the listener is captured in
        // the Runnable, which is why it is final.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.showConfirm(title, message, listener);
        else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainThreadAlertDialogHelper.super.showConfirm(title, message, listener);
                }
            }, 0L);
        }
    }

    @Override
    public void showProgress(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.showProgress(message);
        else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MainThreadAlertDialogHelper.super.showProgress(message);
                }
            }, 0L);
        }
    }

    @Override
    public void hideProgress() {
        // Calls queued from a worker thread run in the order they were posted, so a showProgress
        // followed by hideProgress from the same background method keeps its order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.hideProgress();
        else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    MainThreadAlertDialogHelper.super.hideProgress();
                }
            }, 0L);
        }
    }

    @Override
    public void showToast(final String toast) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.showToast(toast);
        else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MainThreadAlertDialogHelper.super.showToast(toast);
                }
            }, 0L);
        }
    }

    @Override
    public void finishActivity(final Activity activity, final boolean homeActivity) {
        // The activity to finish and the flag are both captured for the posted task; the finish
        // happens only when that task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.finishActivity(activity, homeActivity);
        else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MainThreadAlertDialogHelper.super.finishActivity(activity, homeActivity);
                }
            }, 0L);
        }
    }
}
