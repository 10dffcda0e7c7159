package com.galvitec.quyicun.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.event.RefreshEvent;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Called back by the WeChat app. A login answer (SendAuth) hands its code to LoginActivity as
 * RefreshEvent 2001; other answers (shares) are only closed.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument, false, turns off checking of the WeChat app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // An intent that is no WeChat answer has nothing to handle.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is success; a refused or cancelled login posts nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            // EventBus delivers this only to subscribers registered at the moment it is posted.
            EventBus.getDefault().post(new RefreshEvent(2001, ((SendAuth.Resp) resp).code));
        }
        // The activity finishes whatever the answer is, so this screen never stays on top.
        finish();
    }
}
