/*
 * Tests the start screen's ad against the test server. An ad image that has loaded opens a target
 * chosen by the ad's type. Returning from that target moves the screen on to MainActivity. A
 * welcome.json already on disk lets an offline start still show the ad, and a late ad answer never
 * starts MainActivity a second time. startWithAd and tapAd give every test the same
 * launch-then-tap sequence. goOffline is static so other test classes can reuse it. Tests that go
 * offline first put a welcome.json on disk, either through cacheResult or through an earlier
 * online start.
 */
package com.galvitec.quyicun;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.entity.PathConsts;
import com.util.FileDownloadUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AdJobTest extends JobTestBase {

    /**
     * Replaces the active network with a disconnected Wi-Fi record through the Robolectric shadow,
     * so the app's connectivity checks see no network for the rest of the test.
     */
    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Launches the start screen and waits until its ad (picture and skip button) shows. */
    private static StartActivity startWithAd(ActivityController<StartActivity> controller) throws Exception {
        StartActivity start = controller.setup().get();
        // Moves the main looper's fake clock forward two seconds, so delayed posts due in that
        // window run before the skip button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final View skip = start.findViewById(R.id.bt_skip);
        // The skip button turning visible is taken as the sign that the ad is on screen.
        waitFor("the ad", () -> skip.getVisibility() == View.VISIBLE);
        return start;
    }

    private static Intent tapAd(StartActivity start) {
        start.findViewById(R.id.img_welcome).performClick();
        // getNextStartedActivity consumes the recorded intent and returns null when nothing was
        // started, which the type "1" case depends on.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void tappingTheAdOpensItsWebPageThenComingBackMovesOn() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
        final StartActivity start = startWithAd(controller);
        Intent next = tapAd(start);
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        // The ad's page link is built from server.url(), so it must point back at the test server
        // with from=ad appended.
        assertEquals(server.url() + "share?from=ad", next.getStringExtra(WebPageActivity.URL));
        // Pausing and then resuming stands for coming back from the web page, after which the
        // start screen is expected to start MainActivity.
        controller.pause().resume();
        // peek leaves the intent recorded, so the get on the next line still finds it.
        waitFor("main", () -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOfflineStartFallsBackToTheCachedCopy() throws Exception {
        startWithAd(Robolectric.buildActivity(StartActivity.class));
        // The first, online start must have written welcome.json to disk. String.valueOf turns a
        // missing file's null into "null", so the check fails instead of throwing until a whole
        // JSON object ending in "}" is there.
        waitFor("welcome.json", () -> String.valueOf(FileDownloadUtil.getDataFromDisk("welcome.json")).endsWith("}"));
        goOffline();
        // Port 1 on loopback accepts nothing, so any request now fails and the second start's ad
        // can only come from disk.
        PathConsts.setHost("http://127.0.0.1:1/"); // nothing may be asked of the backend now
        Intent next = tapAd(startWithAd(Robolectric.buildActivity(StartActivity.class)));
        assertEquals(server.url() + "share?from=ad", next.getStringExtra(WebPageActivity.URL));
    }

    @Test
    public void anAdAnswerAfterTheSplashTimerMovedOnOpensMainOnlyOnce() throws Exception {
        goOffline();
        // A cached ad whose type is "-1" and whose id, name and pic are empty, so the screen has
        // to hand over to MainActivity without any tap.
        FileDownloadUtil.cacheResult("welcome.json", "{\"errorCode\":0,\"data\":{\"type\":\"-1\",\"id\":\"\",\"name\":\"\",\"pic\":\"\"}}");
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("main", () -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // After the first hand-over, two more seconds of looper time and one real second of sleep
        // give late callbacks on either thread time to start another activity. The null check
        // proves none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void eachAdTypeOpensWhatItNames() throws Exception {
        goOffline();
        // Each row holds the ad type, the id sent with it and the expected activity class. Type 4
        // opens the player with vid/vname, 5 opens the star page with star_id/star_name, 3 views
        // the URL held in id, and 1 opens nothing.
        String[][] ads = {{"4", "1001", MediaPlayerActivity.class.getName()}, {"5", "11", PersonalActivity.class.getName()},
                {"3", server.url() + "share", null}, {"1", "1002", null}};
        for (String[] ad : ads) {
            // Each pass rewrites the cached answer before launching, because the offline start
            // reads it from disk.
            FileDownloadUtil.cacheResult("welcome.json", "{\"errorCode\":0,\"data\":{\"type\":\"" + ad[0] + "\",\"id\":\"" + ad[1]
                    + "\",\"name\":\"广告\",\"pic\":\"" + server.url() + "img/ad.png\"}}");
            StartActivity start = startWithAd(Robolectric.buildActivity(StartActivity.class));
            Intent next = tapAd(start);
            if ("1".equals(ad[0])) {
                assertNull(next);
                // For type 1 the picture gets no click listener at all, which is why the tap
                // started nothing.
                assertFalse(start.findViewById(R.id.img_welcome).hasOnClickListeners());
            } else if ("3".equals(ad[0])) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(ad[1], next.getDataString());
            } else {
                assertEquals(ad[2], next.getComponent().getClassName());
                // For example, the row {"5", "11", PersonalActivity} needs extra star_id to be
                // "11" and star_name to be the ad's name.
                assertEquals(ad[1], next.getStringExtra("4".equals(ad[0]) ? "vid" : "star_id"));
                assertEquals("广告", next.getStringExtra("4".equals(ad[0]) ? "vname" : "star_name"));
            }
        }
    }
}
