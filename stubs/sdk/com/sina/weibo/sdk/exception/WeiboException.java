// Stand-in for the Weibo SDK's WeiboException, which is not served: the error Weibo listeners take.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
