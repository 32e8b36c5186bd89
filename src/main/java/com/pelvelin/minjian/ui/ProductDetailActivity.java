/*
 * Shows one product. A background load of its detail fills the banner, seller, price, delivery
 * type and description, then requests products using the owner's id to fill up to three related
 * slots. A second background load, running alongside, fetches the first two comments and the total
 * count. Favorite, share, order, comments and seller-profile clicks do nothing until
 * product.Detail is set. Chat first sends a logged-out user to login. bindDetail caches some
 * formatted values in fields that these handlers reuse. The favorite toggle calls remove or add
 * based on the current IsFavorite and flips the flag only when the server accepts. The image
 * banner scrolls automatically only while the activity is resumed.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.Product;
import com.pelvelin.minjian.message.ProductData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ProductCommentResponse;
import com.pelvelin.minjian.message.response.ProductDetailResponse;
import com.pelvelin.minjian.message.response.ProductListResponse;
import com.pelvelin.minjian.ui.view.BaseImageBannerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_product_detail)
public class ProductDetailActivity extends BaseToolbarActivity {
    @Extra
    int productId;

    @Bean
    DialogHelper toaster;

    @ViewById(R.id.image_banner)
    BaseImageBannerView imageBanner;

    @ViewById(R.id.seller_image)
    SimpleDraweeView ownerAvatar;

    @ViewById(R.id.seller_name)
    TextView ownerNameView;

    @ViewById(R.id.seller_profession)
    TextView ownerProfessionView;

    @ViewById(R.id.favorite_icon)
    ImageView favoriteIcon;

    @ViewById(R.id.product_name)
    TextView productNameView;

    @ViewById(R.id.product_price)
    TextView productPriceView;

    @ViewById(R.id.delivery_type)
    TextView deliveryTypeView;

    @ViewById(R.id.product_detail)
    TextView descriptionView;

    @ViewById(R.id.comment_count)
    TextView commentCountView;

    @ViewById(R.id.first_comment_row)
    View firstCommentRow;

    @ViewById(R.id.second_comment_row)
    View secondCommentRow;

    @ViewById(R.id.first_comment_text)
    TextView firstCommentText;

    @ViewById(R.id.second_comment_text)
    TextView secondCommentText;

    @ViewById(R.id.comment_section)
    View commentSection;

    /**
     * Starts as an empty response and is replaced by the server result in loadDetail, so click
     * handlers check Detail, which stays null until the load has finished.
     */
    ProductDetailResponse product = new ProductDetailResponse();

    @Click(R.id.close)
    void close(){
        // Marks the result as cancelled before closing, so the caller gets RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Click(R.id.favorite_icon)
    void toggleFavorite() {
        if( product != null && product.Detail != null ) {
            // Passes the ProductData object itself, so the flag flipped on success is what the
            // next click reads.
            requestFavorite(product.Detail);
        }
    }

    @Click(R.id.share)
    void share() {
        if (product != null && product.Detail != null) {
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();

            String originalDescription = product.Detail.Description;

            String shareUrl = String.format("http://share.app.example/index.php/Product?Id=%d",
                    product.Detail.Id);

            // Long descriptions are cut to 100 characters plus "...". For example, a 150-character
            // description becomes 103 characters.
            String shortDescription = originalDescription;
            if( originalDescription.length() > 100 ) {
                shortDescription = originalDescription.substring(0, 100) + "...";
            }

            // The share image is set only when the product has at least one image, and it uses the
            // first image's id.
            if( !product.Detail.Images.isEmpty() ) {
                oks.setImageUrl(String.format(UrlBuilder.productImageUrlAt(MyApplication_.getInstance().getApi(), productId,
                        product.Detail.Images.get(0).Id)));
            }

            oks.setTitle(product.Detail.Name);
            oks.setText(shortDescription);
            oks.setUrl(shareUrl);
            oks.setSite(getString(R.string.app_name));

            oks.show(ProductDetailActivity.this);
        }
    }

    @Click(R.id.chat)
    void openConversation() {
        // A stored user id of 0 opens login instead of the conversation, even before the detail
        // has loaded.
        if( MyApplication_.getInstance().getPrefs().userId().get() == 0 ) {
            LoginActivity_.intent(this).start();
        } else if( product != null && product.Detail != null ) {
            ConversationActivity_.newIntentBuilder(this)
                .withMemberId(product.Detail.OwnerId)
                .withMemberName(product.Detail.OwnerNickname)
                .start();
        }
    }

    @Click(R.id.order_product)
    void orderProduct() {
        if( product != null && product.Detail != null ) {
            // Price is passed in the stored unit, the same value that bindDetail divides by 100
            // for display.
            NewOrderActivity_.builder(this)
                    .setProductId(productId)
                    .setPrice(product.Detail.Price)
                    .setProductDays(product.Detail.ProduceDays)
                    .setProductName(product.Detail.Name)
                    .setOwnerId(product.Detail.OwnerId)
                    .setOwnerName(product.Detail.OwnerName)
                    .start();
        }
    }

    @Click(R.id.comments)
    void openComments(){
        if( product != null && product.Detail != null ) {
            // Cycle and price go over as the labels already formatted by bindDetail, so the
            // comment screen shows them unchanged.
            ProductCommentActivity_.intent(this)
                    .productId(productId)
                    .productName(product.Detail.Name)
                    .productCycle(cycleText)
                    .price(priceText).start();
        }
    }

    @Click(R.id.seller_image)
    void openSellerProfile() {
        if( product != null && product.Detail != null ) {
            // The owner id and name come from the fields cached in bindDetail. The profession and
            // introduction are read from the detail directly.
            ActivityTips_.intentBuilder(this)
                    .userId(ownerId)
                    .nickname(ownerName)
                    .profession(product.Detail.OwnerProfession)
                    .introduction(product.Detail.OwnerSimpleIntroduce).start();
        }
    }

    /**
     * One view id for each related-product slot, in display order. showRelatedProducts indexes
     * into this array.
     */
    private int[] relatedProductViewIds = {R.id.related_product1, R.id.related_product2, R.id.related_product3};

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        toaster.finishActivity(this, false);
    }

    @AfterViews
    void setupViews() {
        initToolbar(getString(R.string.product_detail), true);

        // ShareSDK is started here, once per activity, and stopped in onDestroy.
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");

        // Both loads run in the background independently, so their UI callbacks can arrive in
        // either order.
        loadDetail();
        loadComments();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        toaster.hideProgress();
        ShareSDK.stopSDK();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner scrolls only while the activity is in the foreground; onPause stops it.
        imageBanner.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        imageBanner.stopAutoScroll();
    }

    /**
     * Runs from bindDetail on the UI thread. The banner gets images only when there are some, but
     * auto-scroll starts in either case.
     */
    void showImages() {
        if (product.Detail.Images.size() > 0) {
            imageBanner.setImages(productId, product.Detail.Images);
        }
        imageBanner.startAutoScroll();
    }

    @Background
    void loadDetail() {
        // The field is replaced on the background thread. bindDetail then reads it on the UI
        // thread and shows either the error or the content.
        product = MyApplication_.getInstance().getApi().getProductDetail(String.format("%d", productId));
        bindDetail();
        if (BaseResponse.hasError(product)) {
            return;
        }

        // Requested only after a successful detail, because the owner id comes from it. Showing at
        // most three items is decided in showRelatedProducts.
        showRelatedProducts(MyApplication_.getInstance().getApi().getProductList(0, 3, product.Detail.OwnerId, null, false, null, null));
    }

    /**
     * Filled by bindDetail for the click handlers; they keep their defaults of 0 or null until a
     * detail has loaded.
     */
    int ownerId;
    String ownerAvatarUrl;
    String ownerName;
    String description;
    String cycleText;
    String priceText;

    @UiThread
    void bindDetail() {
        // On error only a toast is shown, and every detail view keeps its layout contents.
        if( BaseResponse.hasError(product) ) {
            toaster.showToast(BaseResponse.getErrorMessage(product));
        }
        else {
            showImages();

            ownerAvatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(MyApplication_.getInstance().getApi(), product.Detail.OwnerId)));
            ownerNameView.setText(product.Detail.OwnerNickname);
            ownerProfessionView.setText(product.Detail.OwnerProfession);
            favoriteIcon.setImageResource( product.Detail.IsFavorite ? R.drawable.product_collection
                    : R.drawable.product_uncollection );
            productNameView.setText(product.Detail.Name);

            if( product.Detail.Unit != null ) {
                // Price is stored in hundredths. For example, Price 1250 with Unit "kg" shows
                // ￥12.50/kg, and without a unit it shows ￥12.50.
                productPriceView.setText( String.format("￥%.2f/%s", product.Detail.Price / 100.0f, product.Detail.Unit ));
            }
            else {
                productPriceView.setText(String.format("￥%.2f", product.Detail.Price / 100.0f));
            }

            // 0: post, 1: online, 2: offline
            if( product.Detail.Type == 0 ) {
                deliveryTypeView.setText("邮寄");
            }
            if( product.Detail.Type == 1 ) {
                deliveryTypeView.setText("线上");
            }
            if( product.Detail.Type == 2 ) {
                // A Type outside 0 to 2 leaves the delivery text as the layout set it.
                deliveryTypeView.setText(String.format("线下   %s", product.Detail.OfflineAddress));
            }

            descriptionView.setText(product.Detail.Description);

            ownerId = product.Detail.OwnerId;
            ownerAvatarUrl =  UrlBuilder.userHeadImageUrl(MyApplication_.getInstance().getApi(), product.Detail.OwnerId);
            ownerName = product.Detail.OwnerNickname;
            // With ProduceDays 7 and Price 1250 these become 周期：7 and 价格：￥12.50.
            cycleText = String.format("周期：%d", product.Detail.ProduceDays);
            priceText = String.format("价格：￥%.2f", product.Detail.Price / 100.0f);
            description = product.Detail.Description;
        }
    }

    @Background
    public void loadComments() {
        // Asks for two comments from offset 0, only enough to fill the two preview rows.
        showComments(MyApplication_.getInstance().getApi().getProductComments(productId, productId, 0, 2));
    }

    @UiThread
    void showComments( ProductCommentResponse response ) {
        if( BaseResponse.hasError(response) ) {
            toaster.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // The headline count uses the server's TotalCount, not the size of the two-item page.
            commentCountView.setText(String.format("最新评论(总%d条)", response.TotalCount));
            if( response.DataList.size() == 0 ) {
                commentSection.setVisibility(View.GONE);
            } else {
                commentSection.setVisibility(View.VISIBLE);
            }

            // With one comment only the first row is filled, and the second row keeps its layout
            // visibility.
            if( response.DataList.size() == 1 ) {
                firstCommentRow.setVisibility(View.VISIBLE);
                firstCommentText.setVisibility(View.VISIBLE);
                ((SimpleDraweeView) firstCommentRow.findViewById(R.id.comment_head_image))
                        .setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(MyApplication_.getInstance().getApi(), response.DataList.get(0).UserId)));
                ((TextView) firstCommentRow.findViewById(R.id.user_name)).setText(
                        response.DataList.get(0).UserNickname);

                ((TextView) firstCommentRow.findViewById(R.id.post_comment)).setText(
                        response.DataList.get(0).UserComment);
            }

            // With two comments both rows are filled, the first from index 0 and the second from
            // index 1.
            if( response.DataList.size() == 2 ) {
                firstCommentRow.setVisibility(View.VISIBLE);
                firstCommentText.setVisibility(View.VISIBLE);
                ((SimpleDraweeView) firstCommentRow.findViewById(R.id.comment_head_image))
                        .setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(MyApplication_.getInstance().getApi(), response.DataList.get(0).UserId)));
                ((TextView) firstCommentRow.findViewById(R.id.user_name)).setText(
                        response.DataList.get(0).UserNickname);
                ((TextView) firstCommentRow.findViewById(R.id.post_comment)).setText(
                        response.DataList.get(0).UserComment);

                secondCommentRow.setVisibility(View.VISIBLE);
                secondCommentText.setVisibility(View.VISIBLE);
                ((SimpleDraweeView) secondCommentRow.findViewById(R.id.comment_head_image))
                        .setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(MyApplication_.getInstance().getApi(), response.DataList.get(1).UserId)));
                ((TextView) secondCommentRow.findViewById(R.id.user_name)).setText(
                        response.DataList.get(1).UserNickname);

                ((TextView) secondCommentRow.findViewById(R.id.post_comment)).setText(
                        response.DataList.get(1).UserComment);
            }
        }
    }

    @Background
    void requestFavorite( ProductData data ) {
        // The current flag chooses the call: a favorited product is removed and any other is
        // added, using the product's Id.
        handleFavoriteResult( data.IsFavorite  ? MyApplication_.getInstance().getApi().removeFavorite(data.Id) :
                MyApplication_.getInstance().getApi().addFavorite(data.Id), data );
    }

    @UiThread
    void handleFavoriteResult( BaseResponse response, ProductData data ) {
        // A null response is ignored with no message, and the flag stays unchanged.
        if( response != null ) {
            if (BaseResponse.hasError(response)) {
                // The server's own message is preferred, with a fixed fallback toast when it has
                // none.
                if (response.ResponseStatus.Message != null) {
                    toaster.showToast(response.ResponseStatus.Message);
                } else {
                    toaster.showToast("关注/取消关注操作异常，请重试");
                }
            } else {
                // The flag and icon change only after the server accepts, so a failed request
                // leaves both as they were.
                data.IsFavorite = !data.IsFavorite;
                if (data.IsFavorite) {
                    favoriteIcon.setImageResource(R.drawable.product_collection);
                } else {
                    favoriteIcon.setImageResource(R.drawable.product_uncollection);
                }
            }
        }
    }

    @UiThread
    void showRelatedProducts( ProductListResponse response ) {
        if( ! BaseResponse.hasError(response) ) {
            // Shows at most three products, one per slot in relatedProductViewIds.
            int displayCount = Math.min( response.DataList.size(), 3 );
            // Each slot is made visible and gets the product's head image.
            for( int i  = 0;  i <  displayCount; ++i ) {
                Product product = response.DataList.get(i);
                View view = findViewById(relatedProductViewIds[i]);
                view.setVisibility(View.VISIBLE);
                ((SimpleDraweeView)view.findViewById(R.id.product_image)).setImageURI(
                        Uri.parse(UrlBuilder.productHeadImageUrl(MyApplication_.getInstance().getApi(), product.Id)));
                // The product is stored as the view's tag so the click listener reads the one that
                // was tapped.
                view.setTag(product);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Product product = (Product) view.getTag();
                        // Opens another instance of this activity for the related product.
                        ProductDetailActivity_.intent(ProductDetailActivity.this)
                                .withProductId(product.Id)
                                .start();
                    }
                });
            }

            // Unused slots are made INVISIBLE and keep their space. One result hides slots 2 and
            // 3. After an error every slot is left as it was.
            for( int i = displayCount; i < 3; ++i ) {
                findViewById(relatedProductViewIds[i]).setVisibility(View.INVISIBLE);
            }
        }
    }

}
