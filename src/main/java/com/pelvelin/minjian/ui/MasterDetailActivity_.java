/*
 * Wires a master's shop onto MasterDetailActivity: the API client, dialog helper and the masterId
 * extra (the ObjectStore key of the chosen master) are filled in before the parent onCreate, the
 * layout's views are bound, follow and product loading run in the background and their results on
 * the UI thread, and the share menu item shares the master.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ProductListResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MasterDetailActivity_
        extends MasterDetailActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * The one key shared by the builder's masterId() and injectExtras_, so the two always agree.
     */
    public static final String EXTRA_MASTER_ID = "masterId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must come first: the parent onCreate may use dataManager, messageNotifier and
        // masterId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the parent onCreate means setupViews runs only once that
        // onCreate has finished.
        setContentView(R.layout.activity_master_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataManager = MyApplication_.getInstance();
        messageNotifier = MainThreadAlertDialogHelper.create(this);
        // Reading the extras here, before the parent onCreate, means masterId is already filled
        // when the parent starts.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content view later rebinds the four views and
        // reruns setupViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MasterDetailActivity_.IntentBuilder_ intent(Context context) {
        return new MasterDetailActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        listView = ((SwipeListView) hasViews.internalFindViewById(R.id.list_view));
        chatButton = ((TextView) hasViews.internalFindViewById(R.id.chat));
        followButton = ((TextView) hasViews.internalFindViewById(R.id.follow));
        // setupViews runs after all four views are bound, so it can use each of them.
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is inflated before super is called, and super's return value decides
        // whether the menu is shown.
        getMenuInflater().inflate(R.menu.share_btn, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; any other id goes to the parent.
        if (item.getItemId() == R.id.menu_share) {
            shareMaster();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no masterId key, masterId keeps its current value instead of getLong's
        // 0 for a missing key.
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_MASTER_ID)) {
                masterId = extras_.getLong(EXTRA_MASTER_ID);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // When a new intent is set, masterId is read again, so later loads use the new master; an
        // intent without the key leaves the old id, and the views are not rebuilt here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onFollowResult(final BaseResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The follow result is handed to the parent on the main thread, where the follow
                // button can be updated.
                MasterDetailActivity_.super.onFollowResult(response);
            }
        }, 0L);
    }

    @Override
    void onProductsLoaded(final ProductListResponse response, final boolean refresh) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The response and the refresh flag reach the parent unchanged, now on the main
                // thread.
                MasterDetailActivity_.super.onProductsLoaded(response, refresh);
            }
        }, 0L);
    }

    @Override
    void toggleFollow() {
        // The follow request runs off the main thread; its outcome reaches the parent through
        // onFollowResult above when the parent reports it there.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MasterDetailActivity_.super.toggleFollow();
                } catch (Throwable e) {
                    // A failure goes to the default uncaught exception handler instead of
                    // vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadProducts(final boolean refresh) {
        // refresh travels with the call, so onProductsLoaded gets the same flag the load was
        // started with.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MasterDetailActivity_.super.loadProducts(refresh);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MasterDetailActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MasterDetailActivity_.class);
        }

        /** The ObjectStore key under which the chosen master was put. */
        public MasterDetailActivity_.IntentBuilder_ masterId(long masterId) {
            // Stored as a long extra, which injectExtras_ reads back with getLong under the same
            // key.
            return super.extra(EXTRA_MASTER_ID, masterId);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                // From an Activity, ActivityCompat routes the result back to it; any other context
                // only starts the screen.
                android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
