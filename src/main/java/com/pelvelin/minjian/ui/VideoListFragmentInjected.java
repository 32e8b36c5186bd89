/*
 * Ties VideoListFragment into the fragment lifecycle and decides its threads. Dependencies are
 * filled in onCreate and the layout is inflated in onCreateView. When onViewCreated fires, the
 * registered listener looks up the refresh layout and list and calls setupViews. Network-bound
 * methods (loadVideos, fetchDetail, shareVideoById) move onto a background executor, and
 * showVideoList, playVideo and showShareDialog, which touch views afterwards, are posted back to the UI thread. A
 * refresh therefore runs reload on the UI thread, loadVideos in the background, then showVideoList
 * on the UI thread.
 */
package com.pelvelin.minjian.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.GetVideoListResponse;
import com.pelvelin.minjian.message.response.VideoDetailResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoListFragmentInjected
    extends VideoListFragment
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private View rootView;
    /**
     * Per-instance notifier that holds this fragment's view-changed listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one so that
        // registerOnViewChangedListener in initDependencies attaches here. The previous notifier
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root view, so every lookup
        // returns null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment layout is inflated here only when the superclass supplied no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped along with the view, and the next onViewChanged binds new
        // ones.
        rootView = null;
        refreshLayout = null;
        listView = null;
    }

    private void initDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MyApplication_.getInstance();
        dialogs = MainThreadAlertDialogHelper.create(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, whose findViewById calls depend on rootView already being set in
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        listView = ((SwipeListView) hasViews.internalFindViewById(R.id.list_view));
        // setupViews runs only after both views are bound, because it uses them at once.
        setupViews();
    }

    @Override
    void playVideo(final VideoDetailResponse detail) {
        // Posted with no delay, so toasts and the player intent run on the UI thread even though
        // the detail was fetched in the background.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VideoListFragmentInjected.super.playVideo(detail);
            }
        }, 0L);
    }

    @Override
    void showVideoList(final GetVideoListResponse response, final boolean clearOld) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // An answer that arrives after the view is gone has nothing to show it in.
                if (rootView != null) {
                    VideoListFragmentInjected.super.showVideoList(response, clearOld);
                }
            }
        }, 0L);
    }

    @Override
    void showShareDialog(final VideoDetailResponse video) {
        // The detail is fetched in the background, so the share dialog is posted to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VideoListFragmentInjected.super.showShareDialog(video);
            }
        }, 0L);
    }

    @Override
    void fetchDetail(final int videoId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    VideoListFragmentInjected.super.fetchDetail(videoId);
                } catch (Throwable e) {
                    // Failures inside the background task go to the process-wide uncaught handler
                    // instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void loadVideos(final boolean clearOld) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    VideoListFragmentInjected.super.loadVideos(clearOld);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void shareVideoById(final int id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    VideoListFragmentInjected.super.shareVideoById(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
