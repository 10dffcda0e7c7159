// Stand-in for the WeChat SDK's BaseReq, which is not served: what IWXAPI.sendReq takes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
