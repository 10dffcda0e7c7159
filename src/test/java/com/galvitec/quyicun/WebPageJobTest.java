/*
 * Checks WebPageActivity under Robolectric, where the WebView is a shadow that records loads but
 * runs no page, so the tests call its chrome client, view client and JavaScript bridge directly.
 * They cover loading a url extra or the bundled policy page, the title and loading dialog, back
 * navigation, the superApi bridge (user id, stored values, login callback, share, close), and
 * handing links outside the backend's address to another app.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.entity.CurrentUser;
import com.entity.ShareContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageJobTest extends JobTestBase {

    @Test
    public void webPageLoadsTheAddressShowsItsTitleAndCloses() throws Exception {
        String url = server.url() + "share";
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        ShadowWebView engine = shadowOf(web);
        assertEquals(url, engine.getLastLoadedUrl());
        // The loading dialog is the latest dialog shown during setup.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The test plays the web engine's part: title, progress and the finished page.
        engine.getWebChromeClient().onReceivedTitle(web, "曲艺村");
        engine.getWebChromeClient().onProgressChanged(web, 100);
        // Progress 100 and the finished page dismiss the loading dialog; the page is then told the
        // app is ready through a javascript: URL.
        engine.getWebViewClient().onPageFinished(web, url);
        assertFalse(loading.isShowing());
        assertEquals("曲艺村", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("javascript:appWebViewHasReady()", engine.getLastLoadedUrl());

        // With history available, the back key goes back in the page instead of closing it; the
        // back button then finishes the activity, checked after 500 ms of main-looper time.
        engine.setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, engine.getGoBackInvocations());
        page.findViewById(R.id.bt_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(page.isFinishing());

        WebPageActivity policy = Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra("from_local", true)).setup().get();
        // from_local loads the policy page from the app's assets instead of a url extra.
        assertEquals("file:///android_asset/policy.html", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void jsBridgeGivesUserInfoLoginShareAndStoredValues() throws Exception {
        // The current user is static state shared by all tests, so it is cleared before use and
        // again afterwards.
        QuyiApplication.current_user = null;
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra("url", server.url() + "share")).setup().get();
        ShadowWebView engine = shadowOf((WebView) page.findViewById(R.id.webView));
        WebPageActivity.WebAppInterface api = (WebPageActivity.WebAppInterface) engine.getJavascriptInterface("superApi");
        // With no user the bridge gives an empty string; with a user it gives just the user's id.
        assertEquals("", api.getUserInfo());
        CurrentUser user = new CurrentUser();
        user.setId("5");
        QuyiApplication.current_user = user;
        assertEquals("5", api.getUserInfo());
        QuyiApplication.current_user = null;

        api.saveObj("3", "visits");
        assertEquals("3", api.readObj("visits"));
        api.removeObj("visits");
        assertEquals("", api.readObj("visits"));

        api.goToLogin("onLogin");
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Even a cancelled login calls back the page's named function.
        shadowOf(page).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onLogin()", engine.getLastLoadedUrl());

        // The final argument 0 still produces a ShareContent of type 2.
        api.goToShare("http://a.invalid/", "活动", "快来参加", "http://a.invalid/a.png", 0);
        ShareContent share = (ShareContent) shadowOf(page).getNextStartedActivity().getSerializableExtra("share");
        assertEquals(Arrays.asList(2, "http://a.invalid/", "活动", "快来参加", "http://a.invalid/a.png"),
                Arrays.asList(share.getType(), share.getRedirect_url(), share.getTitle(), share.getSummary(), share.getImg_url()));

        api.closeSelf();
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksToOutsidePagesOpenOutsideTheApp() throws Exception {
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra("url", server.url() + "share")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link under the backend's own address stays in the WebView (false, no activity
        // started); any other host gives true and goes to an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, server.url() + "share?from=banner"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://a.invalid/"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "http://a.invalid/"), Arrays.asList(outside.getAction(), outside.getDataString()));
    }
}
