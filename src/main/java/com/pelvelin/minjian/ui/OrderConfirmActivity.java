/*
 * Confirms a single-product order: it shows the product, lets the buyer change the quantity and
 * pick a delivery address, and submits. initViews reads the public product fields. orderRequest
 * holds the quantity from construction on and receives the address, product and note in
 * submitOrder. selectedAddress comes either from the default address loaded in onResume or from
 * the picker result, and refreshAddress redraws the address area from it. When onOrderCreated
 * succeeds, an order built from local values goes to the detail screen and this activity finishes.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.RecipientAddress;
import com.pelvelin.minjian.message.UserOrder;
import com.pelvelin.minjian.message.request.CreateOrderRequest;
import com.pelvelin.minjian.message.response.AddressListResponse;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.CreateOrderResponse;
import com.pelvelin.minjian.utils.CommonUtils;

import java.util.Date;

public class OrderConfirmActivity extends BaseToolbarActivity
{

    SimpleDraweeView productImage;
    TextView productNameText;
    TextView produceDaysText;
    TextView priceText;
    TextView totalPriceText;
    EditText noteInput;
    View emptyAddressView;
    View addressPanel;
    View addAddressHint;
    TextView recipientName;
    TextView recipientPhone;
    TextView addressText;
    SimpleDraweeView ownerAvatar;
    TextView ownerNameText;
    TextView quantityText;
    public int productId;
    public String productName;
    public int produceDays;
    /**
     * Integer unit price; each displayed amount is divided by 100, and totals use price times
     * quantity.
     */
    public int price;
    public int ownerId;
    public String ownerName;
	DialogHelper dialogHelper;
    /**
     * Starts with Quantity 1, and decreaseQuantity never takes it below 1.
     */
    CreateOrderRequest orderRequest;
    /**
     * Null until a default address loads or the picker returns one; submitOrder refuses to send
     * while it is null.
     */
    RecipientAddress selectedAddress;

    public OrderConfirmActivity()
    {
        orderRequest = new CreateOrderRequest();
        orderRequest.Quantity = 1;
    }

    void increaseQuantity()
    {
        orderRequest.Quantity++;
        quantityText.setText(String.valueOf(orderRequest.Quantity));
        // E.g. a price of 1250 with Quantity 3 gives 3750, passed as 37.5.
        totalPriceText.setText(getString(R.string.home_small_product_price, (float)(price * orderRequest.Quantity) / 100F));
    }

    void decreaseQuantity()
    {
        // At 1 the count stays 1, but both labels are still redrawn.
        if(orderRequest.Quantity > 1)
            orderRequest.Quantity--;
        quantityText.setText(String.valueOf(orderRequest.Quantity));
        totalPriceText.setText(getString(R.string.home_small_product_price, (float)(price * orderRequest.Quantity) / 100F));
    }

    void chooseAddress()
    {
        // Request code 1; the answer comes back through onAddressPicked.
        AddressChoiceActivity_.intent(this).startForResult(1);
    }

    void submitOrder()
    {
        if(selectedAddress == null)
        {
            dialogHelper.showToast("请选择收货地址");
        } else
        {
            // The progress dialog stays until onOrderCreated hides it.
            dialogHelper.showProgress("正在提交订单...");
            orderRequest.AddressId = selectedAddress.Id;
            orderRequest.ProductId = productId;
            orderRequest.Note = noteInput.getText().toString();
            sendOrder(orderRequest);
        }
    }

    void sendOrder(CreateOrderRequest request)
    {
        onOrderCreated(appState.getApi().createOrder(request));
    }

    /**
     * Builds the order shown next from local values: Price is the total, ProductPrice the unit
     * price.
     */
    void onOrderCreated(CreateOrderResponse response)
    {
        dialogHelper.hideProgress();
        if(BaseResponse.hasError(response))
        {
            dialogHelper.showError(response);
        } else
        {
            UserOrder newOrder = new UserOrder();
            newOrder.Id = response.Id;
            newOrder.Note = noteInput.getText().toString();
            newOrder.Address = selectedAddress.Address;
            newOrder.Recipient = selectedAddress.Recipient;
            newOrder.Contact = selectedAddress.Contact;
            newOrder.Name = productName;
            // E.g. a price of 1250 with Quantity 2 stores a total of 2500, while ProductPrice
            // stays 1250.
            newOrder.Price = price * orderRequest.Quantity;
            newOrder.Quantity = orderRequest.Quantity;
            newOrder.OwnerId = ownerId;
            newOrder.OwnerNickname = ownerName;
            newOrder.ProductPrice = price;
            newOrder.ProduceDays = produceDays;
            newOrder.ProductId = productId;
            newOrder.CreateTime = CommonUtils.formatDate(new Date());
            OrderDetailActivity_.builder(this).setUserOrder(newOrder).start();
            // Finishing removes this screen, so going back from the detail screen does not return
            // to the submitted form.
            finish();
        }
    }

    void onAddressPicked(int resultCode, Intent data)
    {
        // Only an OK result replaces the selection; a cancel keeps the previous address.
        if(resultCode == RESULT_OK)
        {
            selectedAddress = (RecipientAddress)data.getSerializableExtra("Address");
            refreshAddress();
        }
    }

    void initViews()
    {
        initToolbar(getString(R.string.confirm_order), true);
        productImage.setImageURI(Uri.parse(UrlBuilder.productHeadImageUrl(appState.getApi(), productId)));
        productNameText.setText(productName);
        produceDaysText.setText(String.format(getString(R.string.format_day), new Object[] {
            Integer.valueOf(produceDays)
        }));
        priceText.setText(getString(R.string.home_small_product_price, new Object[] {
            Float.valueOf((float)price / 100F)
        }));
        quantityText.setText(String.valueOf(orderRequest.Quantity));
        totalPriceText.setText(getString(R.string.home_small_product_price, new Object[] {
            Float.valueOf((float)(price * orderRequest.Quantity) / 100F)
        }));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A picker result arrives before onResume, so a picked address is not overwritten by the
        // default; with no default address the load repeats on every resume.
        if(selectedAddress == null)
            loadAddress();
    }

    void loadAddress()
    {
        onAddressesLoaded(appState.getApi().getAddresses());
    }

    void onAddressesLoaded(AddressListResponse response)
    {
        if(BaseResponse.hasError(response))
        {
            // A failed address load closes the screen after the error is shown.
            dialogHelper.showError(response);
            finish();
        } else
        {
            // The last address marked as default is selected
            java.util.Iterator iterator = response.DataList.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                RecipientAddress address = (RecipientAddress)iterator.next();
                // If no address is marked default, selectedAddress keeps its previous value.
                if(address.IsDefault)
                    selectedAddress = address;
            } while(true);
            refreshAddress();
        }
    }

    void refreshAddress()
    {
        // INVISIBLE keeps each hidden view's space in the layout, so the area keeps its size
        // between the two states.
        if(selectedAddress == null)
        {
            emptyAddressView.setVisibility(View.VISIBLE);
            addressPanel.setVisibility(View.INVISIBLE);
            addAddressHint.setVisibility(View.VISIBLE);
        } else
        {
            emptyAddressView.setVisibility(View.INVISIBLE);
            addressPanel.setVisibility(View.VISIBLE);
            addAddressHint.setVisibility(View.INVISIBLE);
            recipientName.setText(selectedAddress.Recipient);
            recipientPhone.setText(selectedAddress.Contact);
            addressText.setText(selectedAddress.Address);
            // The owner avatar and name are set only in this branch, so they are not set while no
            // address is selected.
            ownerAvatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(appState.getApi(), ownerId)));
            ownerNameText.setText(ownerName);
        }
    }
}
