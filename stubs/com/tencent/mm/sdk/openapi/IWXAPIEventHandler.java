// Stand-in for the old WeChat SDK's IWXAPIEventHandler: the app's wxapi entry activity, which
// IWXAPI.handleIntent hands WeChat's answer to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
