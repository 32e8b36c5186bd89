// Stand-in for the old WeChat SDK's IWXAPI: WeChat is not available here (billing stand-in).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Returns true when the request was accepted; a pay request is never paid. */
    boolean sendReq(BaseReq req);
}
