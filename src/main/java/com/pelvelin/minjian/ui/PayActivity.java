/*
 * Pays one order through Alipay or WeChat Pay and reports the outcome to whoever opened the
 * screen. initViews looks up a PayCallback in ObjectStore by callbackKey and shows the amount, and
 * the two checkboxes set alipaySelected. pay() then runs one of two background methods, each of
 * which first asks the server for order data. The Alipay path gets its answer back in the same
 * call and passes it to handleAlipayResult on the UI thread. The WeChat path only sends a request,
 * and its outcome arrives later through onNewIntent. Success calls the callback with true and
 * finishes, cancel calls it with false, and failure leaves the screen open so the user can try
 * again.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.alipay.AlipayResultParser;
import com.pelvelin.minjian.message.response.AlipayPayOrderResponse;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.WxPayOrderResponse;
import com.pelvelin.minjian.utils.ObjectStore;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pay)
public class PayActivity extends BaseToolbarActivity {

    /**
     * Called with true after a confirmed payment and with false when the user cancels; a failed or
     * pending payment never calls it.
     */
    public interface PayCallback {

        void onResult(boolean success);
    }

    @Extra
    public int orderId;

    @Extra
    public int amountCents;

    @Extra
    public String payDescription;

    /**
     * Key the caller used to put its PayCallback into ObjectStore; initViews reads it once.
     */
    @Extra
    long callbackKey;

    PayCallback callback;

    @Bean
    DialogHelper progress;

    @ViewById(R.id.txt_pay_description)
    TextView descriptionView;

    @ViewById(R.id.txt_pay_amount)
    TextView amountView;

    @ViewById(R.id.btn_pay)
    TextView confirmView;

    @ViewById(R.id.chk_alipay)
    CheckBox alipayCheckBox;

    @ViewById(R.id.chk_wx_pay)
    CheckBox wxCheckBox;

    /**
     * Starts as true, so Alipay is preselected; pay() reads it to choose the payment path.
     */
    boolean alipaySelected = true;

    @AfterViews
    void initViews() {
        initToolbar(getString(R.string.select_pay_type), true);
        // Every later use checks callback for null, so the screen still works when the caller
        // passes no callback.
        callback = (PayCallback) ObjectStore.getInstance().get(callbackKey);
        // Converts cents to yuan with two decimals, for example 1999 becomes "￥ 19.99".
        amountView.setText(String.format("￥ %.2f", amountCents / 100f));
        descriptionView.setText(payDescription);
        confirmView.setText(String.format("￥ %.2f  确认支付", amountCents / 100f));
        if (alipaySelected) {
            alipayCheckBox.setChecked(true);
            wxCheckBox.setChecked(false);
        } else {
            alipayCheckBox.setChecked(false);
            wxCheckBox.setChecked(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying WX_PAY_RESULT are handled. A value of 0 counts as success; any
        // other value shows a failure toast and keeps the screen open.
        if (intent.hasExtra("WX_PAY_RESULT")) {
            if (intent.getIntExtra("WX_PAY_RESULT", -1) == 0) {
                progress.showToast(getString(R.string.pay_success));
                if (callback != null) callback.onResult(true);
                finish();
            } else {
                progress.showToast(getString(R.string.pay_fail));
            }
        }
    }

    @Click({R.id.btn_back, R.id.btn_exit_pay})
    void cancelPay() {
        // Leaving the screen by either button always reports false before finishing.
        if (callback != null) callback.onResult(false);
        finish();
    }

    @Click(R.id.chk_alipay)
    void selectAlipay() {
        alipaySelected = true;
        alipayCheckBox.setChecked(true);
        wxCheckBox.setChecked(false);
    }

    @Click(R.id.chk_wx_pay)
    void selectWxPay() {
        alipaySelected = false;
        alipayCheckBox.setChecked(false);
        wxCheckBox.setChecked(true);
    }

    @Click(R.id.btn_pay)
    void pay() {
        if (alipaySelected) {
            payWithAlipay();
        } else {
            payWithWxPay();
        }
    }

    @Background
    void payWithAlipay() {
        // Runs on a background thread; every branch below hides the progress again.
        progress.showProgress(null);
        AlipayPayOrderResponse response = MyApplication_.getInstance().getApi().getAlipayOrder(orderId);
        if (BaseResponse.hasError(response)) {
            progress.hideProgress();
            progress.showError(response);
        } else {
            // PayTask.pay blocks until the user leaves the Alipay flow, which is why this method
            // runs in the background. The returned string is posted to the UI thread for parsing.
            handleAlipayResult(new PayTask(PayActivity.this).pay(response.PayInfo, true));
            progress.hideProgress();
        }
    }

    @Background
    void payWithWxPay() {
        progress.showProgress(null);
        WxPayOrderResponse response = MyApplication_.getInstance().getApi().getWxPayOrder(orderId);
        if (BaseResponse.hasError(response)) {
            progress.hideProgress();
            progress.showError(response);
        } else {
            // All request fields except packageValue come from the server response; packageValue
            // is a fixed literal.
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this, response.APPID);
            wxApi.registerApp(response.APPID);
            PayReq request = new PayReq();
            request.appId = response.APPID;
            request.partnerId = response.PARTNERID;
            request.prepayId = response.PrepayId;
            request.packageValue = "Sign=WXPay";
            request.nonceStr = response.NonceStr;
            request.timeStamp = response.TimeStamp;
            request.sign = response.Sign;
            // The return value only says whether the request was handed off and is just logged.
            // The payment outcome is handled in onNewIntent.
            boolean result = wxApi.sendReq(request);
            Log.i("WXPay", "sendReq result " + result);
            progress.hideProgress();
        }
    }

    @UiThread
    void handleAlipayResult(String result) {
        // Only status "9000" finishes the screen; every other status just shows a toast and stays
        // open.
        String resultStatus = new AlipayResultParser(result).parse();
        // resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            progress.showToast(getString(R.string.pay_success));
            if (callback != null) callback.onResult(true);
            finish();
        } else {
            // "8000" 表示支付结果还在等待确认
            if (TextUtils.equals(resultStatus, "8000")) {
                progress.showToast(getString(R.string.pay_inProgress));
            } else {
                // 其他值视为支付失败
                progress.showToast(getString(R.string.pay_fail));
            }
        }
    }
}
