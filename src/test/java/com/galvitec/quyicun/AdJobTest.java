package com.galvitec.quyicun;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AdJobTest extends JobTestBase {

    @Test
    public void tappingTheAdOpensItsWebPage() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final View skip = start.findViewById(R.id.bt_skip);
        waitFor("the ad", () -> skip.getVisibility() == View.VISIBLE);
        start.findViewById(R.id.img_welcome).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getExtras());
        WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, next).setup().get();
        System.out.println("WEB ok");
    }
}
