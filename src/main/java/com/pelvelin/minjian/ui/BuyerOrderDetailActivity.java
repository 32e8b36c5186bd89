/*
 * Shows one order to its buyer and lets the buyer act on it according to its status. The order
 * passed in as an extra is bound to the views at once, and onResume reloads it from the server on
 * a background thread. handleOrderResponse then replaces the order, rebinds the views and rebuilds
 * the options menu on the UI thread. Cancelling, confirming receipt, paying and commenting all run
 * from the current order, and the server-side actions finish by reloading it so the screen and
 * menu follow the new status.
 */
package com.pelvelin.minjian.ui;

import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.UserOrder;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetOrderResponse;
import com.pelvelin.minjian.order.OrderStatus;
import com.pelvelin.minjian.utils.CommonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Buyer access to Order
 */
@EActivity(R.layout.activity_buyer_order_detail)
public class BuyerOrderDetailActivity extends BaseToolbarActivity {
    /**
     * Holds the order as first passed in; each successful reload replaces it, so every other
     * method reads the most recently fetched state from here.
     */
    @Extra
    public UserOrder order;
    @ViewById
    TextView statusText;
    @ViewById
    TextView recipientText;
    @ViewById
    TextView addressText;
    @ViewById
    TextView contactText;

    /**
     * The owner information
     */
    @ViewById
    SimpleDraweeView ownerAvatar;

    @ViewById
    TextView ownerNameText;

    /**
     * The product Information
     */
    @ViewById
    SimpleDraweeView productImage;
    @ViewById
    TextView productNameText;
    @ViewById
    TextView produceDaysText;
    @ViewById
    TextView unitPriceText;
    @ViewById
    TextView quantityText;
    @ViewById
    TextView totalText;

    @ViewById
    View headerView;

    /**
     * Order information
     */
    @ViewById
    EditText remarkInput;
    @ViewById
    TextView noteText;
    @ViewById
    TextView orderNumberText;
    @ViewById
    TextView createTimeText;

    @ViewById
    TextView actionButton;

    @ViewById
    View actionContainer;

    @Bean
    DialogHelper dialogHelper;

    @Click
    void close() {
        finish();
    }

    @Click
    void contactOwner() {
        // Opens a private conversation with the order's owner, keyed by OwnerId.
        PrivateLetterActivity_.intent(this).memberId(order.OwnerId).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.cancelorder, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu in handleOrderResponse, so the cancel item
        // follows the refreshed status; returning false for other statuses keeps the menu from
        // being shown at all.
        super.onPrepareOptionsMenu(menu);

        // only orders that are not delivered yet can be cancelled
        if (order.Status == 0 || order.Status == 1) {
            menu.findItem(R.id.menu_cancel_order).setVisible(true);
            return true;
        } else {
            menu.findItem(R.id.menu_cancel_order).setVisible(false);
            return false;
        }
    }

    @OptionsItem
    void menu_cancel_order() {
        cancelOrder();
    }

    /**
     * Runs on a background thread; on success it queues fetchOrder, which rebinds the order and
     * menu, and on error it shows the response's error, with the progress indicator hidden in both
     * cases.
     */
    @Background
    void cancelOrder() {
        dialogHelper.showProgress(null);

        BaseResponse response = appState.getApi().cancelOrder(order.Id);
        if (BaseResponse.hasError(response))
            dialogHelper.showError(response);
        else {
            fetchOrder();
        }

        dialogHelper.hideProgress();
    }

    @Click
    void actionButton() {
        // Uses the same status values that bindOrder uses to label the button: 0 opens payment
        // with the order's total Price and owner nickname, 2 confirms receipt on the server, 3
        // opens the comment screen, and any other status does nothing.
        if (order.Status == 0) {

            PayOrderActivity_.intent(this).orderId(order.Id).orderPrice(order.Price).payName(order.OwnerNickname).start();

        } else if (order.Status == 2) {
            confirmReceipt();
        } else if (order.Status == 3) {
            CommentProductActivity_.newIntentBuilder(this).withOrderId(order.Id).start();
        }
    }

    @Background
    void confirmReceipt() {
        dialogHelper.showProgress(null);
        BaseResponse response = appState.getApi().signOrder(order.Id);
        if (BaseResponse.hasError(response))
            dialogHelper.showError(response);
        else {
            fetchOrder();
        }
        dialogHelper.hideProgress();
    }

    @AfterViews
    void initView() {
        initToolbar(getString(R.string.order_detail), true);
        bindOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from payment or commenting shows the new status
        // without a manual refresh.
        fetchOrder();
    }

    @UiThread
    void bindOrder() {
        // order status
        statusText.setText(OrderStatus.getStatusName(order.Status));
        // recipient informaiton
        recipientText.setText(order.Recipient);
        addressText.setText(order.Address);
        contactText.setText(order.Contact);

        ownerAvatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(appState.getApi(), order.OwnerId)));
        ownerNameText.setText(order.OwnerNickname);

        productImage.setImageURI(Uri.parse(UrlBuilder.productHeadImageUrl(appState.getApi(), order.ProductId)));
        productNameText.setText(order.Name);
        produceDaysText.setText(String.format(getString(R.string.format_day), order.ProduceDays));
        unitPriceText.setText(getString(R.string.home_small_product_price, order.ProductPrice / 100f));
        quantityText.setText(String.format("X%d", order.Quantity));
        // Prices are in hundredths of the currency unit and shipping is what remains after the
        // goods; for example Price 2500, ProductPrice 1000 and Quantity 2 give shipping 500, shown
        // as a total of 25.00 including 5.00 shipping.
        int shippingPrice = order.Price - order.ProductPrice * order.Quantity;
        totalText.setText(String.format("共%d件商品 共计：￥%.2f(含运费￥%.2f)", order.Quantity, order.Price / 100f, shippingPrice / 100f));

        noteText.setText(order.Note);

        orderNumberText.setText(order.OrderNumber);
        createTimeText.setText(CommonUtils.formatDate(order.CreateTime));

        // Both views are made visible first because an earlier bind may have hidden them; statuses
        // other than 0, 2, 3 and 100 hide them again below.
        actionContainer.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        if (order.Status == 0) {
            actionButton.setText("立即支付");
        } else if (order.Status == 2) {
            actionButton.setText("确认收货");
        } else if (order.Status == 3) {
            actionButton.setText("评价");
        } else if (order.Status == 100) {
            actionButton.setText("交易完成");
            actionButton.setEnabled(false);
        } else {
            actionContainer.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }
    }

    @Background
    void fetchOrder() {
        // The network call stays on the background thread; handleOrderResponse is posted to the UI
        // thread by AndroidAnnotations.
        GetOrderResponse response = appState.getApi().getOrder(order.Id);
        handleOrderResponse(response);
    }

    @UiThread
    void handleOrderResponse(GetOrderResponse response) {
        if (BaseResponse.hasError(response)) {
            dialogHelper.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // On error the previous order stays displayed; only a successful response replaces it
            // before the views and menu are refreshed.
            order = new UserOrder(response);

            bindOrder();
            invalidateOptionsMenu();
        }
    }
}
