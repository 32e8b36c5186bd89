// Stand-in for the old WeChat SDK's BaseResp: the answer WeChat hands back to the app's entry
// activity through IWXAPI.handleIntent. errCode 0 means done; this stand-in only answers -2
// (the user cancelled), as WeChat Pay is not available here.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
