// Stand-in for the old WeChat SDK's BaseReq: base type of requests given to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
