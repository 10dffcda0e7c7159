// Stand-in for the QQ SDK's IUiListener, which is not served: the answer interface of QQ sign-in,
// user info and sharing.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
