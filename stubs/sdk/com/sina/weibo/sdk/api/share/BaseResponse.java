// Stand-in for the Weibo SDK's BaseResponse, which is not served: Weibo's answer to a share
// (errCode is one of WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
