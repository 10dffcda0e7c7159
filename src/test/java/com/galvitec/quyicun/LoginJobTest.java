/*
 * Tests the sign-in screen against the backend. QQ sign-in must create a backend user and be
 * restored by initSavedUser, with the Mine tab showing the user's name and picture. A failed
 * WeChat request and a QQ refusal must leave the screen open and signed out, after which Weibo
 * still signs in. The last test checks that a picture address keeps its query. Each test clears
 * current_user first and calls logout at the end, so the next test starts signed out.
 */
package com.galvitec.quyicun;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.entity.CurrentUser;
import com.galvitec.quyicun.wxapi.WXEntryActivity;
import com.quarevex.MineFragment;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends JobTestBase {

    @Test
    public void qqSignInLogsInAtTheBackendAndSurvivesARestart() throws Exception {
        QuyiApplication.current_user = null;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        login.findViewById(R.id.img_sign_qq).performClick();
        // The login screen finishing is the sign of a successful login.
        waitFor("the login", login::isFinishing);
        CurrentUser user = QuyiApplication.current_user;
        // The backend keys users by "1" followed by the QQ open id; concatenating id and access
        // key checks both in one assertion.
        JSONObject stored = server.users.get("1" + LoginActivity.mTencent.getOpenId());
        assertEquals(stored.getString("id") + stored.getString("accesskey"), user.getId() + user.getAccessKey());
        controller.pause().stop().destroy();

        // A restart restores the user from the settings, and the Mine tab shows its name.
        QuyiApplication.current_user = QuyiApplication.getInstance().initSavedUser();
        assertEquals(user.getId() + user.getAccessKey(), QuyiApplication.current_user.getId() + QuyiApplication.current_user.getAccessKey());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_self).performClick();
        waitFor("the mine tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof MineFragment);
        assertEquals(user.getUsername(), ((TextView) main.findViewById(R.id.my_name)).getText().toString());
        // A GlideDrawable in the icon means the user's picture was loaded.
        waitFor("the user's picture", () -> ((ImageView) main.findViewById(R.id.mine_icon)).getDrawable() instanceof GlideDrawable);
        main.findViewById(R.id.layout_mine).performClick();
        // Tapping the profile area while signed in starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        QuyiApplication.getInstance().logout();
    }

    @Test
    public void failedSignInsLeaveTheScreenUsable() throws Exception {
        QuyiApplication.current_user = null;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();

        // WeChat: SendAuth -> WXEntryActivity -> RefreshEvent 2001 -> the request to WeChat's server,
        // which must fail: https is sent to a closed loopback port as its proxy.
        ServerSocket closed = new ServerSocket(0);
        // Binding port 0 gets a free port, and closing it leaves nothing listening. The JVM's
        // default proxy settings then route https there, so the request is refused.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            // Clearing the sent requests makes index 0 this click's request.
            WXAPIFactory.sentReqs.clear();
            login.findViewById(R.id.img_sign_wx).performClick();
            assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sentReqs.get(0)).scope);
            shadowOf(Looper.getMainLooper()).idle();
            // The intent the login screen started is fed to WXEntryActivity as WeChat's answer.
            Intent answer = shadowOf(login).getNextStartedActivity();
            Dialog before = ShadowDialog.getLatestDialog();
            Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
            final Dialog loading = ShadowDialog.getLatestDialog();
            // The answer must open a new loading dialog, not the one shown before.
            assertNotSame(before, loading);
            // The loading dialog must close once the request fails.
            waitFor("the failed WeChat request", () -> !loading.isShowing());
        } finally {
            // The proxy properties are cleared even if an assertion fails, so later https calls
            // are not sent to the dead port.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertFalse(login.isFinishing());

        // QQ: the app signs the id as sent ("%41"), the backend reads it decoded ("A"): a wrong ak.
        LoginActivity.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID%41", login);
        login.findViewById(R.id.img_sign_qq).performClick();
        waitFor("the refusal", () -> "登录验证失败".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity.mTencent = null;
        // The dialog shown during the QQ attempt is closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(QuyiApplication.current_user);

        // Weibo still signs in from the same screen.
        login.findViewById(R.id.img_sign_wb).performClick();
        waitFor("the Weibo login", login::isFinishing);
        // Weibo users get a name starting with "微博用户".
        assertTrue(QuyiApplication.current_user.getUsername().startsWith("微博用户"));
        controller.pause().stop().destroy();
        QuyiApplication.getInstance().logout();
    }

    @Test
    public void aPictureAddressWithAQueryReachesTheBackendWhole() throws Exception {
        QuyiApplication.current_user = null;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        login.findViewById(R.id.img_sign_wb).performClick();
        waitFor("the Weibo login", login::isFinishing);
        // The assertion message is the address itself; it must keep its query, ".png?w=180&h=180",
        // as a whole.
        assertTrue(QuyiApplication.current_user.getHead_pic(), QuyiApplication.current_user.getHead_pic().endsWith(".png?w=180&h=180"));
        controller.pause().stop().destroy();
        QuyiApplication.getInstance().logout();
    }
}
