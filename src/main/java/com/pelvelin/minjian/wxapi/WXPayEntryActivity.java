package com.pelvelin.minjian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvelin.minjian.ui.PayOrderActivity_;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat reports a payment here; the answer's errCode goes to the open pay screen as
 * WX_PAY_RESULT, where PayActivity.onNewIntent shows the outcome.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        startActivity(new Intent(this, PayOrderActivity_.class).putExtra("WX_PAY_RESULT", resp.errCode)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
