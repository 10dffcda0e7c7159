// Stand-in for the Weibo SDK's WeiboShareSDK, which is not served. The Weibo app counts as
// installed; every share request is kept in sentRequests and answered as Weibo would: it starts the
// sending activity again (action com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY) with the answer
// in extras, which handleWeiboResponse turns into a BaseResponse with errCode ERR_OK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
    /** Requests given to IWeiboShareAPI.sendRequest, oldest first. */
    public static final List<SendMultiMessageToWeiboRequest> sentRequests = new ArrayList<SendMultiMessageToWeiboRequest>();
    private static final String EXTRA_ERR_CODE = "wb_stand_in_err_code";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                // Fixed at 1 here; the real SDK reads this level from the installed Weibo app.
                return 1;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                sentRequests.add(request);
                final Activity sender = activity;
                final Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
                intent.setClass(activity, activity.getClass());
                intent.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sender.startActivity(intent);
                    }
                });
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
                response.onResponse(resp);
                return true;
            }
        };
    }
}
