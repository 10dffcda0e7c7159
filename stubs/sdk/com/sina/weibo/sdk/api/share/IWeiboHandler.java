// Stand-in for the Weibo SDK's IWeiboHandler, which is not served: Response is what
// IWeiboShareAPI.handleWeiboResponse hands Weibo's answer to.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
