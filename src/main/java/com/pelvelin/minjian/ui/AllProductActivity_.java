/*
 * Drives the product list screen. onCreate injects the application instance as apiClient, reads
 * five intent extras into fields, then sets the layout; onViewChanged then binds the list, the
 * refresh layout and the title view, wires the back button and calls init(). Loading and
 * favouriting are split across threads. loadProducts and onFavoriteClick run their superclass
 * bodies on background tasks, while onProductsLoaded and onFavoriteToggled post theirs back to the
 * main thread. The builder writes three of the extra keys that loadExtras reads.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.Product;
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

public final class AllProductActivity_ extends ProductListActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifier that every setContentView overload fires, so onViewChanged rebinds the views after
     * each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        // super.onCreate runs after apiClient, dialog and the extra-derived fields are set, so it
        // can already use them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Once this call returns, listView, refreshLayout and titleView are bound. A field stays
        // null if the layout lacks its id.
        setContentView(R.layout.all_product_list);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = MyApplication_.getInstance();
        dialog = MainThreadAlertDialogHelper.create(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AllProductBuilder builder(Context context) {
        return new AllProductBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts throw ClassCastException if the view under an id has another type; a missing
        // id yields null without error.
        listView = ((SwipeListView) hasViews.internalFindViewById(R.id.list_view));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AllProductActivity_.this.close();
                }

            });
        }
        // init() is reached only after the three view fields and the back-button listener are in
        // place.
        init();
    }

    private void loadExtras() {
        // Each key is read only when present, and a missing key leaves its field unchanged. For
        // example, setTitleText("shoes") stores "shoes" under "ExtraTitleText", which this method
        // copies into titleText.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraTitleText")) {
                titleText = extras_.getString("ExtraTitleText");
            }
            if (extras_.containsKey("ExtraLabelFilter")) {
                labelFilter = extras_.getString("ExtraLabelFilter");
            }
            if (extras_.containsKey("ExtraNameFilter")) {
                nameFilter = extras_.getString("ExtraNameFilter");
            }
            if (extras_.containsKey("ExtraCatagoryFilter")) {
                // "ExtraCatagoryFilter" feeds categoryFilter, and "ExtraOwnerIdFilter" is read with
                // getInt into ownerIdFilter. Bundle.getInt yields 0 when the stored value is not an
                // int.
                categoryFilter = extras_.getString("ExtraCatagoryFilter");
            }
            if (extras_.containsKey("ExtraOwnerIdFilter")) {
                ownerIdFilter = extras_.getInt("ExtraOwnerIdFilter");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-runs the extra parsing, so the filter fields follow the newest
        // intent wherever it carries the keys.
        loadExtras();
    }

    public static class AllProductBuilder
        extends ActivityIntentBuilder<AllProductBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public AllProductBuilder(Context context) {
            super(context, AllProductActivity_.class);
        }

        public AllProductBuilder setTitleText(String titleText) {
            return super.extra("ExtraTitleText", titleText);
        }

        public AllProductBuilder setNameFilter(String nameFilter) {
            return super.extra("ExtraNameFilter", nameFilter);
        }

        public AllProductBuilder setCatagoryFilter(String catagoryFilter) {
            return super.extra("ExtraCatagoryFilter", catagoryFilter);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    @Override
    void onProductsLoaded(final boolean reload, final ProductListResponse response) {
        // Posts the superclass handler to the main thread with no delay, so it may update the list
        // even when the load finished on a worker.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AllProductActivity_.super.onProductsLoaded(reload, response);
            }

        }
, 0);
    }

    @Override
    void onFavoriteToggled(final BaseResponse response, final Product product, final View view) {
        // response, product and view are captured as finals and handed unchanged to the superclass
        // handler on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AllProductActivity_.super.onFavoriteToggled(response, product, view);
            }

        }
, 0);
    }

    @Override
    void loadProducts(final boolean reload) {
        // The reload flag passes through unchanged. The caller returns before loading starts, and a
        // result only comes back if the superclass body calls onProductsLoaded.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AllProductActivity_.super.loadProducts(reload);
                } catch (final Throwable e) {
                    // A failure in the background load goes to the default uncaught handler of the
                    // worker thread instead of vanishing in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void onFavoriteClick(final View view) {
        // A favourite click returns at once while the superclass body runs off the main thread, so
        // it has to report through onFavoriteToggled before touching views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AllProductActivity_.super.onFavoriteClick(view);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
