/*
 * Screen for tipping a user. It shows that user's profile, lets the user pick one of five fixed
 * amounts or type one, creates a gratuity order and hands it to the payment screen. setup copies
 * userId into ownerId and loads the profile in the background, and showUserInfo fills the header
 * on the UI thread. confirm turns selectedAmount into a whole number and calls sendTip, which
 * posts the order off the UI thread. handleTipResponse then opens PayOrderActivity with a
 * callback, and only a successful payment switches the layout to the thank-you panel through
 * showThanks.
 */
package com.pelvelin.minjian.ui;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.GratuityData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GratuityResponse;
import com.pelvelin.minjian.message.response.MyInfo;
import com.pelvelin.minjian.utils.CommonUtils;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tip)
public class TipActivity extends BaseToolbarActivity {

    // UI相关
    @ViewById
    ImageView payButton;

    @ViewById
    LinearLayout successPanel;

    @ViewById
    View amountPanel;

    @ViewById
    TextView successTitle, successMessage;

    @ViewById
    View successDivider;

    @ViewById
    TextView nicknameView, cityView, descriptionView, tipsHint;


    @ViewById
    EditText customAmountInput;

    @ViewById
    SimpleDraweeView avatar;

    @ViewById
    LinearLayout amountRowTop, amountRowBottom;

    @Bean
    DialogHelper toast;

    @Bean
    ApiClient api;

    @Extra
    String subtitle, remark;


    /**
     * Stays NONE until a tip button is tapped, and confirm refuses to send while it is NONE.
     */
    TipAmount selectedAmount = TipAmount.NONE;

    @Extra
    int userId, ownerId;

    @Extra
    String ownerName;

    /**
     * Replaced by the API response in loadUserInfo. showThanks later reads Nickname from it, so it
     * starts as an empty object rather than null.
     */
    MyInfo userInfo = new MyInfo();

    @AfterViews
    void setup() {
        initToolbar(getString(R.string.pay_tips), true);
        // Any ownerId extra is overwritten here, so the tip, the portrait link and the order all
        // target userId.
        ownerId = userId;
        loadUserInfo();
    }

    @Background
    void loadUserInfo() {
        userInfo = api.getApi().getMyInfo(userId);
        showUserInfo();
    }

    @UiThread
    void showUserInfo() {
        // On an error the header stays empty. The avatar URL is built from userId, not from
        // anything in the response.
        if (BaseResponse.hasError(userInfo)) {
            toast.showToast(BaseResponse.getErrorMessage(userInfo));
        } else {
            avatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(api.getApi(), userId)));
            nicknameView.setText(userInfo.Nickname);
            cityView.setText(userInfo.City);
            descriptionView.setText(subtitle);
        }
    }

    @Click
    void close() {
        finish();
    }

    @Click
    void avatar() {
        PortraitActivity_.intent(this)
                .userId(ownerId)
                .start();
    }

    void onReady() {

    }

    @Click
    void tips_5() {
        selectedAmount = TipAmount.FIVE;
        highlightTip(0);
    }

    @Click
    void tips_20() {
        selectedAmount = TipAmount.TWENTY;
        highlightTip(1);
    }

    @Click
    void tips_50() {
        selectedAmount = TipAmount.FIFTY;
        highlightTip(2);
    }

    @Click
    void tips_100() {
        selectedAmount = TipAmount.HUNDRED;
        highlightTip(3);
    }

    @Click
    void tips_500() {
        selectedAmount = TipAmount.FIVEHUNDRED;
        highlightTip(4);
    }

    @Click
    void tips_other() {
        selectedAmount = TipAmount.OTHER;
        // Index 5 has no button in tipButtonIds, so every preset button is drawn unselected while
        // a typed amount is used.
        highlightTip(5);
    }

    @Click
    void confirm() {
        if (selectedAmount == TipAmount.NONE) {
            toast.showToast("请选择打赏金额");
            return;
        }

        // Each preset choice maps to a fixed whole amount; OTHER parses the text field instead.
        switch (selectedAmount) {
            case FIVE:sendTip(5);break;
            case TWENTY:sendTip(20);break;
            case FIFTY:sendTip(50);break;
            case HUNDRED: sendTip(100);break;
            case FIVEHUNDRED: sendTip(500);break;
            case OTHER: {
                // A result of 0 is treated as no amount: nothing is sent and the field takes focus
                // instead.
                int amount = CommonUtils.toInt(customAmountInput.getText().toString());
                if (amount != 0) {
                    this.sendTip(amount);
                    break;
                }
                customAmountInput.requestFocus();
                break;
            }
            default: break;
        }
    }

    @Background
    void sendTip(int amount) {
        GratuityData data = new GratuityData();
        data.OwnerId = ownerId;
        // Price is sent as amount times 100, so a tip of 20 goes out as 2000; TipRecordActivity
        // divides by 100 to show it again.
        data.Price = amount * 100;
        GratuityResponse result = api.getApi().sendGratuity(data);
        handleTipResponse(result, amount);
    }

    @UiThread
    void handleTipResponse(GratuityResponse result, final int amount) {
        if (BaseResponse.hasError(result)) {
            toast.showToast(BaseResponse.getErrorMessage(result));
        } else {
            // On success the order Id from the response and the same price times 100 go to the
            // payment screen, with a callback stored in ObjectStore.
            toast.showToast(String.format("%d", amount));
            PayOrderActivity_.intent(this)
                    .orderId(result.Id)
                    .orderPrice(amount * 100)
                    .payName(ownerName)
                    .delegateId(ObjectStore.getInstance().put(new PayActivity.PayCallback(){
                        @Override
                        public void onResult(boolean isSuccess) {
                            // Only a true result changes the screen; a false one leaves the amount
                            // picker in place.
                            if (isSuccess) {
                                toast.showToast("谢谢打赏");
                                showThanks(amount);
                            }

                        }
                    }))
                    .start();
        }
    }

    @UiThread
    void showThanks(int amount) {
        tipsHint.setVisibility(View.GONE);


        tipsHint.setVisibility(View.GONE);
        // Hides the presets, the custom amount panel and the pay button, and shows the success
        // panel in their place.
        amountRowTop.setVisibility(View.GONE);
        amountRowBottom.setVisibility(View.GONE);
        amountPanel.setVisibility(View.GONE);

        payButton.setVisibility(View.GONE);

        successPanel.setVisibility(View.VISIBLE);
        successTitle.setVisibility(View.VISIBLE);
        successMessage.setVisibility(View.VISIBLE);
        successDivider.setVisibility(View.VISIBLE);

        // amount here is the whole number chosen, not the price times 100, so a tip of 20 reads as
        // 20.
        successTitle.setText(String.format("您成功打赏了%d元", amount));
        successMessage.setText(String.format("感谢您对%s的支持", userInfo.Nickname));
    }

    @Click
    void back() {
        finish();
    }

    @Click(R.id.moreView)
    void openTipList() {
        ActivityTipsList_.intent(this)
                .start();
    }

    /**
     * Order must match the indices passed by the tips_ handlers: 0 for 5 through 4 for 500.
     */
    private int[] tipButtonIds = new int[] {
            R.id.tips_5,
            R.id.tips_20,
            R.id.tips_50,
            R.id.tips_100,
            R.id.tips_500};

    /**
     * Walks the five preset buttons, giving the one at index the selected drawable and white text
     * and resetting the others to the plain drawable and pink text.
     */
    void highlightTip(int index) {
        for (int i = 0; i < tipButtonIds.length; i++) {
            TextView button = (TextView)findViewById(tipButtonIds[i]);
            if (i == index) {
                button.setBackgroundResource(R.drawable.textview_tips_seleted);
                button.setTextColor(Color.rgb(255, 255, 255));
            } else {
                button.setBackgroundResource(R.drawable.textview_tips);
                button.setTextColor(Color.rgb(253, 102, 255));
            }
        }
    }

    public enum TipAmount {
        NONE,
        FIFTY,
        FIVE,
        TWENTY,
        HUNDRED,
        FIVEHUNDRED,
        OTHER;
    }

}
