// Stand-in for the QQ SDK's QQToken, which is not served: the signed-in identity Tencent holds and
// UserInfo answers for.
package com.tencent.connect.auth;

public class QQToken {
    private String mOpenId;

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
