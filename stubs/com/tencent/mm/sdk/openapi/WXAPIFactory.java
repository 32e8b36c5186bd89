// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat is not available here (billing
// stand-in). registerApp and sendReq accept everything; a pay request is not paid, and since the
// app has no WeChat response receiver (no IWXAPIEventHandler / wxapi entry activity), nothing is
// delivered back: sendReq only logs that the payment was cancelled (unpaid) and returns true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof PayReq) {
                    Log.i("WXAPI", "WeChat Pay not available here; pay request for app " + registered
                            + " cancelled (unpaid, errCode -2)");
                }
                return true;
            }
        };
    }
}
