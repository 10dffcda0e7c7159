// Stand-in for the QQ SDK's UiError, which is not served: the error type IUiListener.onError takes.
// The stand-ins never fail, so nothing builds one.
package com.tencent.tauth;

public class UiError {
}
