// Stand-in for Baidu's page statistics (mobstat) StatService, which is not served: page visits are
// not reported anywhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
