// Stand-in for the Weibo SDK's RequestListener, which is not served: the answer interface of an
// open API call (the response is a JSON string).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
