/*
 * Shows one order to its owner and lets the owner ship it, call the buyer or message the buyer.
 * The order extra is bound as soon as the views exist. onResume then reloads it on a background
 * thread, and handleOrderResponse replaces it, rebinds the views and rebuilds the menu on the UI
 * thread. Shipping calls the server and then reloads the order, so the status text and the
 * visibility of the delivery item follow the result.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.UserOrder;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetOrderResponse;
import com.pelvelin.minjian.order.OrderStatus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_owner_order_detail)
public class OwnerOrderDetailActivity extends BaseToolbarActivity {
    /**
     * Holds the order as first passed in; each successful reload replaces it with a fresh copy.
     */
    @Extra
    public UserOrder order;

    @ViewById
    TextView statusText;

    @ViewById
    TextView recipientText;

    @ViewById
    TextView contactText;

    @ViewById
    TextView addressText;

    @ViewById
    EditText inputField;

    @ViewById
    TextView orderNumberText;

    @ViewById
    SimpleDraweeView productImage;

    @ViewById
    TextView productNameText;

    /*
     * 生产时间
     */
    @ViewById
    TextView produceDaysText;

    /*
     * 商品单价
     */
    @ViewById
    TextView unitPriceText;

    @ViewById
    TextView quantityText;

    @ViewById
    TextView totalText;

    @Bean
    DialogHelper dialogHelper;

    @OptionsItem
    void menu_delivery() {
        deliverOrder();
    }

    /**
     * Runs on a background thread; on success it queues fetchOrder, which updates the status and
     * hides the delivery item, and the progress indicator is hidden on both paths.
     */
    @Background
    void deliverOrder() {
        dialogHelper.showProgress(null);
        BaseResponse response = appState.getApi().shipOrder(order.Id);
        if (BaseResponse.hasError(response)) {
            dialogHelper.showError(response);
        } else
            fetchOrder();
        dialogHelper.hideProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.delivery, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The delivery item appears only when Status is 1; for any other value, returning false
        // keeps the menu from being shown.
        if (order.Status == 1) {
            menu.findItem(R.id.menu_delivery).setVisible(true);
            return true;
        } else {
            menu.findItem(R.id.menu_delivery).setVisible(false);
            return false;
        }
    }

    @AfterViews
    void initView() {
        initToolbar(getString(R.string.order_detail), true);
        bindOrder();
    }

    @Click
    void callBuyer() {
        // Only a null contact is caught here; any other value is handed to the dialer as given.
        if (order.Contact == null) {
            dialogHelper.showToast("买家没有留下联系电话");
        } else {
            // call buyer
            Intent intent = new Intent();
            // ACTION_DIAL opens the dialer with the number filled in and leaves the user to place
            // the call.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(String.format("tel:%s", order.Contact)));
            startActivity(intent);
        }
    }

    @Click
    void messageBuyer() {
        // A stored user id of 0 is treated as not logged in, so the login screen opens instead of
        // the conversation.
        if (appState.getPrefs().userId().get() == 0) {
            // need to login
            LoginActivity_.intent(this).start();
        } else {
            // message buyer
            PrivateLetterActivity_.intent(this).memberId(order.UserId).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so the status and menu are current whenever the screen is
        // shown.
        fetchOrder();
    }

    @UiThread
    void bindOrder() {
        statusText.setText(OrderStatus.getStatusName(order.Status));

        recipientText.setText(order.Recipient);
        contactText.setText(order.Contact);
        addressText.setText("收货地址：" + order.Address);
        orderNumberText.setText(order.OrderNumber);

        productImage.setImageURI(Uri.parse(UrlBuilder.productHeadImageUrl(appState.getApi(), order.ProductId)));
        productNameText.setText(order.Name);
        produceDaysText.setText(String.format(getString(R.string.format_day), order.ProduceDays));
        unitPriceText.setText(getString(R.string.home_small_product_price, order.ProductPrice / 100f));
        quantityText.setText(String.format("X%d", order.Quantity));
        // The total shows the order's Price in the same price format as the unit price, divided by
        // 100 for display.
        totalText.setText(getString(R.string.home_small_product_price, order.Price / 100f));
    }

    @Background
    void fetchOrder() {
        GetOrderResponse response = appState.getApi().getOrder(order.Id);
        handleOrderResponse(response);
    }

    @UiThread
    void handleOrderResponse(GetOrderResponse response) {
        if (BaseResponse.hasError(response)) {
            dialogHelper.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // On error the previous order stays displayed and the menu is left as it was.
            order = new UserOrder(response);

            bindOrder();
            invalidateOptionsMenu();
        }
    }
}
