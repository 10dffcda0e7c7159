// Stand-in for the WeChat SDK's WXAPIFactory, which is not served. Every request sent is kept in
// sentReqs. A sign-in (SendAuth.Req) is answered as WeChat would: it starts the app's
// <package>.wxapi.WXEntryActivity with the answer in extras, which handleIntent turns into a
// SendAuth.Resp (errCode 0, a code made from the app id and a counter). Shares are not answered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** Requests given to IWXAPI.sendReq, oldest first (SendAuth.Req or SendMessageToWX.Req). */
    public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();
    private static final String EXTRA_AUTH_CODE = "wx_stand_in_auth_code";
    private static int authCount;

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true here, as is sendReq; the WeChat SDK can return false, for example
                // when WeChat is not installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentReqs.add(req);
                if (req instanceof SendAuth.Req) {
                    authCount++;
                    final Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(EXTRA_AUTH_CODE, "wx_code_" + appId + "_" + authCount);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(intent);
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_AUTH_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = 0;
                resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
