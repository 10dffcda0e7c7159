// Stand-in for the WeChat SDK's BaseResp, which is not served: what WeChat answers to
// IWXAPIEventHandler.onResp (errCode 0 is success).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
