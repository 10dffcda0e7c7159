// Stand-in for the WeChat SDK's IWXAPIEventHandler, which is not served: what IWXAPI.handleIntent
// hands WeChat's answer to (the app's wxapi.WXEntryActivity).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
