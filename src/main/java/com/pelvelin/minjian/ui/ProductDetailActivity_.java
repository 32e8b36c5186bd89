/*
 * Wires ProductDetailActivity up at runtime. onCreate injects the toaster and reads the product id
 * from the intent extras before the superclass runs. It then sets the layout, which makes the
 * notifier call onViewChanged to look up views, attach click handlers and call setupViews. The
 * loading methods (detail, comments, favorite request) are overridden to run their superclass
 * bodies on a BackgroundExecutor thread. The display methods run their superclass bodies through
 * UiThreadExecutor, so background code can call them directly. The nested builder creates the
 * Intent that carries the product id and starts this activity.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.ProductData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ProductCommentResponse;
import com.pelvelin.minjian.message.response.ProductListResponse;
import com.pelvelin.minjian.ui.view.BaseImageBannerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductDetailActivity_
    extends ProductDetailActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Owned by this instance. injectDependencies registers this activity on it, and every
     * setContentView overload fires it, so onViewChanged runs only once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registerOnViewChangedListener call inside injectDependencies attaches to
        // whichever notifier is current, so this one is swapped in first. The previous notifier is
        // put back after super.onCreate. Injection also comes before super.onCreate, so the
        // superclass already sees toaster and productId.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate has finished. Through the overridden setContentView it
        // triggers onViewChanged and therefore setupViews.
        setContentView(R.layout.activity_product_detail);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        toaster = MainThreadAlertDialogHelper.create(this);
        // Reading extras here means productId is set before super.onCreate runs.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying only after the superclass has inflated the layout lets findViewById in
        // onViewChanged find the views.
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

    public static ProductDetailActivity_.ProductDetailIntentBuilder_ intent(Context context) {
        return new ProductDetailActivity_.ProductDetailIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned even when the layout lacks an id, so they can be null. The click
        // listeners below are attached only to views that were found.
        imageBanner = ((BaseImageBannerView) hasViews.internalFindViewById(R.id.product_image));
        ownerAvatar = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.user_head));
        ownerNameView = ((TextView) hasViews.internalFindViewById(R.id.tv_owner_name));
        ownerProfessionView = ((TextView) hasViews.internalFindViewById(R.id.tv_owner_professor));
        favoriteIcon = ((ImageView) hasViews.internalFindViewById(R.id.product_isFavor));
        productNameView = ((TextView) hasViews.internalFindViewById(R.id.product_name));
        productPriceView = ((TextView) hasViews.internalFindViewById(R.id.product_price));
        deliveryTypeView = ((TextView) hasViews.internalFindViewById(R.id.product_status));
        descriptionView = ((TextView) hasViews.internalFindViewById(R.id.product_introduce));
        commentCountView = ((TextView) hasViews.internalFindViewById(R.id.comment_empty));
        firstCommentRow = hasViews.internalFindViewById(R.id.comment1);
        secondCommentRow = hasViews.internalFindViewById(R.id.comment2);
        firstCommentText = ((TextView) hasViews.internalFindViewById(R.id.line1));
        secondCommentText = ((TextView) hasViews.internalFindViewById(R.id.line2));
        commentSection = hasViews.internalFindViewById(R.id.expansion_comment);
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        View view_contact_seller = hasViews.internalFindViewById(R.id.contact_owner);
        // Clicking the pay_tips view calls openSellerProfile.
        View view_view_seller_comment = hasViews.internalFindViewById(R.id.pay_tips);
        View view_buy = hasViews.internalFindViewById(R.id.buy);
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.close();
                }

            }
            );
        }
        // Tapping the comment section opens the comments, and tapping the favorite icon toggles
        // the favorite. Both are fields, so the superclass can also use them.
        if (commentSection!= null) {
            commentSection.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.openComments();
                }

            }
            );
        }
        if (favoriteIcon!= null) {
            favoriteIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.toggleFavorite();
                }

            }
            );
        }
        if (view_contact_seller!= null) {
            view_contact_seller.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.openConversation();
                }

            }
            );
        }
        if (view_view_seller_comment!= null) {
            view_view_seller_comment.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.openSellerProfile();
                }

            }
            );
        }
        if (view_buy!= null) {
            view_buy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.orderProduct();
                }

            }
            );
        }
        // Called last, so setupViews sees every view field assigned and every listener in place.
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_btn, menu);
        // The share menu is inflated first, and the superclass may then add its own items to the
        // same menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_share is consumed here, which returns true. Every other item falls through to
        // the superclass.
        if (item.getItemId() == R.id.menu_share) {
            share();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * If there are no extras, or ExtraProductId is missing, productId keeps its current value
     * rather than being reset.
     */
    private void loadExtras() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey("ExtraProductId")) {
                productId = args_.getInt("ExtraProductId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras lets a replacement intent change productId, but only when it carries
        // the key.
        loadExtras();
    }

    @Override
    void showImages() {
        // The superclass body is handed to UiThreadExecutor with zero delay, so it runs on the
        // main thread whichever thread called showImages.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.showImages();
            }

        }
        , 0L);
    }

    @Override
    void bindDetail() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.bindDetail();
            }

        }
        , 0L);
    }

    @Override
    void showComments(final ProductCommentResponse result) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.showComments(result);
            }

        }
        , 0L);
    }

    @Override
    void handleFavoriteResult(final BaseResponse result, final ProductData productData) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.handleFavoriteResult(result, productData);
            }

        }
        , 0L);
    }

    @Override
    void showRelatedProducts(final ProductListResponse result) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.showRelatedProducts(result);
            }

        }
        , 0L);
    }

    @Override
    void loadDetail() {
        // The call returns at once. The superclass body runs on a BackgroundExecutor thread, so it
        // must hand any UI work to the UI-thread overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProductDetailActivity_.super.loadDetail();
                } catch (Throwable e) {
                    // Any Throwable is forwarded to the default uncaught-exception handler, so a
                    // failure surfaces as an uncaught error instead of being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * This method is public, unlike the other loaders, and it queues the superclass body in the
     * same way.
     */
    @Override
    public void loadComments() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProductDetailActivity_.super.loadComments();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * productData is captured as final for the task. The favorite outcome is expected to arrive
     * through handleFavoriteResult on the UI thread.
     */
    @Override
    void requestFavorite(final ProductData productData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProductDetailActivity_.super.requestFavorite(productData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Used as intent(context).withProductId(id), then started with the launch methods of
     * ActivityIntentBuilder.
     */
    public static class ProductDetailIntentBuilder_
        extends ActivityIntentBuilder<ProductDetailActivity_.ProductDetailIntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment_;
        private android.app.Fragment fragment_;

        public ProductDetailIntentBuilder_(Context context) {
            super(context, ProductDetailActivity_.class);
        }

        public ProductDetailActivity_.ProductDetailIntentBuilder_ withProductId(int productId) {
            // The key must match the one loadExtras reads. If the two drift apart, productId is
            // never set in the started activity.
            return super.extra("ExtraProductId", productId);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // The launcher is the first available in this order: support fragment, framework
            // fragment, Activity context, then a plain context. This way the result goes back to
            // whichever object started it.
            if (supportFragment_!= null) {
                // The support-fragment path does not pass lastOptions.
                supportFragment_ .startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_ .startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
