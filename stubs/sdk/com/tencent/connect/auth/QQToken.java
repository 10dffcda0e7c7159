// Stand-in for the QQ SDK's QQToken, which is not served: the signed-in identity Tencent holds and
// UserInfo answers for.
package com.tencent.connect.auth;

public class QQToken {
    private String mAccessToken;
    private String mExpiresIn;
    private String mOpenId;

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
