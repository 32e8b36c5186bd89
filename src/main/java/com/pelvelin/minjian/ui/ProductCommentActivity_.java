/*
 * Binds the product-comment list on top of ProductCommentActivity and routes its calls between
 * threads. init_ gets the dialog helper as toaster and reads the product extras before the base
 * onCreate runs. The activity_product_comment layout is set afterwards, and onViewChanged binds
 * the refresh layout and list, wires the back button and calls setupViews. loadCommentPage runs on
 * a background executor, and showComments is re-posted to the main thread, so fetching and list
 * updates stay on their own threads.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.ProductCommentResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductCommentActivity_
    extends ProductCommentActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * This activity's notifier. init_ registers on it, and each setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this activity's notifier while the base class is created, then restore the previous one
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is current, so the registration in init_ is
        // attached to this activity.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so setupViews runs only once the base onCreate
        // has returned.
        setContentView(R.layout.activity_product_comment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        toaster = MainThreadAlertDialogHelper.create(this);
        // Product fields are filled here, before super.onCreate and before setupViews use them.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The base call installs the views first; only then are listeners notified, so their
        // lookups succeed. The other overloads use the same order.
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

    public static ProductCommentActivity_ .IntentBuilder_ intent(Context context) {
        return new ProductCommentActivity_ .IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        // The list is looked up by chat_list and cast to SwipeListView, so the layout must declare
        // that type under that id or the cast fails.
        listView = ((SwipeListView) hasViews.internalFindViewById(R.id.chat_list));
        View _input_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        if (_input_btn_back!= null) {
            _input_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The back button calls close.
                    ProductCommentActivity_ .this.close();
                }

            }
            );
        }
        // setupViews runs after both views are bound and the back handler is attached.
        setupViews();
    }

    /**
     * Only keys that are present are copied: productId is read as an int, and name, cycle and
     * price as strings. Missing keys leave fields unchanged, and an int stored under price would
     * read back as null.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("ExtraProductId")) {
                productId = extras_.getInt("ExtraProductId");
            }
            if (extras_.containsKey("ExtraProductName")) {
                productName = extras_.getString("ExtraProductName");
            }
            if (extras_.containsKey("ExtraProductCycle")) {
                productCycle = extras_.getString("ExtraProductCycle");
            }
            if (extras_.containsKey("price")) {
                productPrice = extras_.getString("price");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the intent is replaced, so the product fields follow the
        // new Intent where keys exist.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    void showComments(final boolean refresh, final ProductCommentResponse response) {
        // Passes the boolean and the comment response to the base method on the main thread, so
        // list updates happen from the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductCommentActivity_.super.showComments(refresh, response);
            }

        }
        , 0L);
    }

    @Override
    void loadCommentPage(final boolean refresh, final int offset) {
        // Fetches a comment page on BackgroundExecutor's worker with both arguments passed
        // unchanged; a Throwable goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProductCommentActivity_.super.loadCommentPage(refresh, offset);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder <ProductCommentActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ProductCommentActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ProductCommentActivity_.IntentBuilder_ productId(int productId) {
            // Stored as an int under ExtraProductId, the key and type loadExtras reads.
            return super.extra("ExtraProductId", productId);
        }

        public ProductCommentActivity_.IntentBuilder_ productName(String productName) {
            return super.extra("ExtraProductName", productName);
        }

        public ProductCommentActivity_.IntentBuilder_ productCycle(String productCycle) {
            // Product cycle goes in as a string under ExtraProductCycle and is read back into
            // productCycle.
            return super.extra("ExtraProductCycle", productCycle);
        }

        public ProductCommentActivity_.IntentBuilder_ price(String price) {
            // The price is kept as a string under the key price, e.g. price("12.50") gives
            // productPrice "12.50" with no numeric parsing.
            return super.extra("price", price);
        }

    }

}
