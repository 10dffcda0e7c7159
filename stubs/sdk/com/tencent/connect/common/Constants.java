// Stand-in for the QQ SDK's Constants, which is not served: the request code of a QQ share.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_QQ_SHARE = 10103;
}
