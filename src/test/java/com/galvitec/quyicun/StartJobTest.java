/*
 * Drives the start screen against the test backend, letting two seconds of main-looper time pass,
 * waiting until the ad's skip button is visible, then checking that the next started activity is
 * MainActivity.
 */
package com.galvitec.quyicun;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends JobTestBase {

    @Test
    public void startShowsTheBackendsAdAndMovesOnToMain() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The application must already have its search store by the time setup() returns.
        assertNotNull(QuyiApplication.searchDao);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final View skip = start.findViewById(R.id.bt_skip);
        waitFor("the ad", () -> skip.getVisibility() == View.VISIBLE);
        waitFor("main", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
