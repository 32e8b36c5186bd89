// Stand-in for the old WeChat SDK's IWXAPI: WeChat is not available here (billing stand-in).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Returns true when the request was accepted; a pay request is never paid. */
    boolean sendReq(BaseReq req);

    /** Hands the answer that WeChat put in the intent to the handler; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
